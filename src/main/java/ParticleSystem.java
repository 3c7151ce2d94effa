/*
 * Keeps a Vector of particles, moves each one frame per update, drops any particle whose update
 * returns false, and draws each remaining one at its current palette entry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 粒子系统：逐帧更新并绘制所有粒子，结束的粒子被移除
 */
public final class ParticleSystem {
    private Vector particles = new Vector();

    public void clear() {
        particles.removeAllElements();
    }

    public void add(Particle particle) {
        particles.addElement(particle);
    }

    public void update() {
        // Walks backwards so that removing element i does not shift an unvisited element into a
        // slot the loop has already passed.
        for (int i = particles.size() - 1; i >= 0; i--) {
            if (!((Particle) particles.elementAt(i)).update()) {
                particles.removeElementAt(i);
            }
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.elementAt(i);

            // The shift by 8 turns the 8.8 fixed position into whole screen pixels.
            particle.palette.draw(g, particle.index, particle.x >> 8, particle.y >> 8);
        }
    }
}
