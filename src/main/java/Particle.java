import java.util.Vector;

/**
 * 粒子：按顺序执行的运动段，每段在 palette 中逐步切换外观
 */
public final class Particle {
    /**
     * the looks the particle steps through, one entry per look
     */
    public ShapeList palette;
    /**
     * position in 8.8 fixed screen pixels
     */
    public int x;
    public int y;
    /**
     * the palette entry drawn now
     */
    public int index = 0;
    /**
     * queued motions, each {angle, speed, accel, frames, p5, endIndex}
     */
    private Vector motions = new Vector();
    private int[] motion;
    private int speed;
    private int frame;
    private int startIndex;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * queues a motion of frames frames in direction angle (degrees, 270 is up the screen) at speed
     * 8.8 pixels per frame, with accel added to the speed each frame, while the look steps on to
     * palette entry endIndex
     */
    public void addMotion(int angle, int speed, int accel, int frames, int p5, int endIndex) {
        motions.addElement(new int[]{angle, speed, accel, frames, p5, endIndex});
    }

    public void start() {
        nextMotion();
    }

    private boolean nextMotion() {
        if (motions.size() == 0) {
            motion = null;
            return false;
        }

        motion = (int[]) motions.elementAt(0);
        motions.removeElementAt(0);
        speed = motion[1];
        frame = 0;
        startIndex = index;
        return true;
    }

    /**
     * moves one frame and returns false once the last motion has ended
     */
    public boolean update() {
        if (motion == null) {
            return false;
        }

        x += FixedMath.cos(motion[0] << 8) * speed >> 8;
        y += FixedMath.sin(motion[0] << 8) * speed >> 8;
        // a slowing motion stops rather than turning back
        speed = Math.max(0, speed + motion[2]);
        frame++;
        index = startIndex + (motion[5] - startIndex) * frame / motion[3];

        if (frame >= motion[3]) {
            return nextMotion();
        }

        return true;
    }
}
