/*
 * Shows a splash image per row of paths, each until 20 frames are counted or a key is read, then
 * requests the next index or, after the last, switches to screen 2 and loads the resource pack.
 * With one path listed, the first advance goes straight to screen 2.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
    private String[][] paths = {
        {"/logo.png"}
    };
    /**
     * Passed to fillScreen behind the image; loadScreen clamps the index, so extra images reuse
     * the last entry.
     */
    private int[] delays = {-1};
    private int index = 0;
    private Image image;
    private int delay;
    private int frameCount = 0;

    public SplashScreen() {
        // GameScreen divides by frameDelay, so it must be nonzero before a new game starts.
        GameUtil.frameDelay = 100;
        GameUtil.setFont(0);
        GameCanvas.setTransitionStep(2);
        GameCanvas.setTransitionType(5);
        loadScreen();
    }

    public final void setMode(int mode) {
        index = mode;
    }

    public final void loadScreen() {
        // A one-element row loads by path alone; a two-element row uses the two-argument loader
        // with 0.
        switch (paths[index].length) {
            case 1:
                image = GameUtil.loadImage(paths[index][0]);
                break;

            case 2:
                image = GameUtil.loadImage(paths[index][0], 0);
                break;
        }

        delay = delays[Math.min(index, delays.length - 1)];
        frameCount = 0;
    }

    public final void update() {
        boolean toNextScreen = false;

        if (frameCount >= 20) {
            toNextScreen = true;
        } else if (GameCanvas.isKeyPressed(-1)) {
            toNextScreen = true;
        }

        if (toNextScreen) {
            if (index < (paths.length - 1)) {
                GameCanvas.requestPush(index + 1);
            } else {
                GameCanvas.setTransitionStep(1);
                GameCanvas.setTransitionType(5);
                GameCanvas.requestScreen(2);
                GameCanvas.setLoadingMessage("");
                // 加载资源包
                GameUtil.loadPack("/pic.pak");
            }

            return;
        }

        // Frames count only once any transition has finished, so all 20 are shown settled.
        if (!GameCanvas.isTransitioning()) {
            frameCount++;
        }
    }

    public final void render() {
        GameCanvas.fillScreen(delay);
        // Centered: (screenWidth - width) >> 1, e.g. a 176-wide screen and 120-wide image give 28.
        GameUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(),
                            (GameCanvas.screenWidth - image.getWidth()) >> 1,
                            (GameCanvas.screenHeight - image.getHeight()) >> 1);
        GameUtil.drawText(GameCanvas.graphics, "按任意键继续", 0xFFFFFFFF, 0xFF000000, 2, 2, GameCanvas.screenWidth - 4,
                          GameCanvas.screenHeight - 4, 253456, 40);
    }
}
