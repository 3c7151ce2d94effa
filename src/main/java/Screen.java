/**
 * Lifecycle each screen implements: mode choice, loading, per-frame update and render.
 */
public interface Screen {
    void setMode(int mode);

    void loadScreen();

    void update();

    void render();
}
