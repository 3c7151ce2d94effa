/*
 * Boots the game: the constructor shows a new GameCanvas and starts a thread whose run drives its
 * loop until runLoop returns, then destroys the MIDlet; pausing sets only a shared flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    public GameMIDlet() {
        game = new GameCanvas();
        Display.getDisplay(this).setCurrent(game);

        new Thread(this).start();
    }

    public void startApp() {
    }

    public void pauseApp() {
        GameUtil.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void run() {
        game.runLoop();
        destroyApp(true);
    }

    public GameCanvas game;
}
