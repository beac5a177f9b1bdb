/*
 * Drives navigation between game screens through one shared instance. changeScreen records a
 * screen number, raises the saved level and clamps the number to the last known screen. It then
 * maps the number to a SceneId, hands that scene to the GameApp listener and may request an ad.
 * Scenes are built lazily and kept in an IntMap keyed by ordinal, so a revisited screen reuses its
 * object after reset. setListener must run first, because switching is skipped while no listener
 * is set.
 */
package com;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntMap;

public final class SceneManager{

    /**
     * Created on the first getInstance call; the scene cache lives inside it, so every caller
     * shares the same scene objects.
     */
    private static SceneManager instance;

    /**
     * Maps -1 to HOME, 0 to SELEZIONE_LIVELLO, and 1 to 62 to the SCENE constant with the same
     * number, so 14 gives SCENE14.
     */
    private SceneId screenForNumber(int screenNumber){

        SceneId screenId;
        switch (screenNumber){
            case -1:
                screenId = SceneId.HOME;
                break;
            case 0:
                screenId = SceneId.SELEZIONE_LIVELLO;
                break;
            case 1:
                screenId = SceneId.SCENE1;
                break;
            case 2:
                screenId = SceneId.SCENE2;
                break;
            case 3:
                screenId = SceneId.SCENE3;
                break;
            case 4:
                screenId = SceneId.SCENE4;
                break;
            case 5:
                screenId = SceneId.SCENE5;
                break;
            case 6:
                screenId = SceneId.SCENE6;
                break;
            case 7:
                screenId = SceneId.SCENE7;
                break;
            case 8:
                screenId = SceneId.SCENE8;
                break;
            case 9:
                screenId = SceneId.SCENE9;
                break;
            case 10:
                screenId = SceneId.SCENE10;
                break;
            case 11:
                screenId = SceneId.SCENE11;
                break;
            case 12:
                screenId = SceneId.SCENE12;
                break;
            case 13:
                screenId = SceneId.SCENE13;
                break;
            case 14:
                screenId = SceneId.SCENE14;
                break;
            case 15:
                screenId = SceneId.SCENE15;
                break;
            case 16:
                screenId = SceneId.SCENE16;
                break;
            case 17:
                screenId = SceneId.SCENE17;
                break;
            case 18:
                screenId = SceneId.SCENE18;
                break;
            case 19:
                screenId = SceneId.SCENE19;
                break;
            case 20:
                screenId = SceneId.SCENE20;
                break;
            case 21:
                screenId = SceneId.SCENE21;
                break;
            case 22:
                screenId = SceneId.SCENE22;
                break;
            case 23:
                screenId = SceneId.SCENE23;
                break;
            case 24:
                screenId = SceneId.SCENE24;
                break;
            case 25:
                screenId = SceneId.SCENE25;
                break;
            case 26:
                screenId = SceneId.SCENE26;
                break;
            case 27:
                screenId = SceneId.SCENE27;
                break;
            case 28:
                screenId = SceneId.SCENE28;
                break;
            case 29:
                screenId = SceneId.SCENE29;
                break;
            case 30:
                screenId = SceneId.SCENE30;
                break;
            case 31:
                screenId = SceneId.SCENE31;
                break;
            case 32:
                screenId = SceneId.SCENE32;
                break;
            case 33:
                screenId = SceneId.SCENE33;
                break;
            case 34:
                screenId = SceneId.SCENE34;
                break;
            case 35:
                screenId = SceneId.SCENE35;
                break;
            case 36:
                screenId = SceneId.SCENE36;
                break;
            case 37:
                screenId = SceneId.SCENE37;
                break;
            case 38:
                screenId = SceneId.SCENE38;
                break;
            case 39:
                screenId = SceneId.SCENE39;
                break;
            case 40:
                screenId = SceneId.SCENE40;
                break;
            case 41:
                screenId = SceneId.SCENE41;
                break;
            case 42:
                screenId = SceneId.SCENE42;
                break;
            case 43:
                screenId = SceneId.SCENE43;
                break;
            case 44:
                screenId = SceneId.SCENE44;
                break;
            case 45:
                screenId = SceneId.SCENE45;
                break;
            case 46:
                screenId = SceneId.SCENE46;
                break;
            case 47:
                screenId = SceneId.SCENE47;
                break;
            case 48:
                screenId = SceneId.SCENE48;
                break;
            case 49:
                screenId = SceneId.SCENE49;
                break;
            case 50:
                screenId = SceneId.SCENE50;
                break;
            case 51:
                screenId = SceneId.SCENE51;
                break;
            case 52:
                screenId = SceneId.SCENE52;
                break;
            case 53:
                screenId = SceneId.SCENE53;
                break;
            case 54:
                screenId = SceneId.SCENE54;
                break;
            case 55:
                screenId = SceneId.SCENE55;
                break;
            case 56:
                screenId = SceneId.SCENE56;
                break;
            case 57:
                screenId = SceneId.SCENE57;
                break;
            case 58:
                screenId = SceneId.SCENE58;
                break;
            case 59:
                screenId = SceneId.SCENE59;
                break;
            case 60:
                screenId = SceneId.SCENE60;
                break;
            case 61:
                screenId = SceneId.SCENE61;
                break;

            case 62:
                screenId = SceneId.SCENE62;
                break;

            // Any other value, such as -2, falls back to SCENE1. changeScreen clamps large numbers
            // first, so from there only values below -1 reach this case.
            default:
                screenId = SceneId.SCENE1;

        }
        return screenId;
    }

    /**
     * Keys are SceneId ordinals, not screen numbers, so screen 5 is stored under 6. Entries are
     * only ever added here, so each scene object lives as long as this manager.
     */
    private final IntMap<BaseScene> screenCache;

    private SceneManager(){
        screenCache = new IntMap<BaseScene>();
    }

    public static SceneManager getInstance(){
        if(instance == null)
            instance = new SceneManager();
        return instance;
    }

    /**
     * Receives the next screen from switchScreen. While this is null, switchScreen does nothing,
     * not even caching.
     */
    private GameApp listener;

    public void setListener(GameApp listener){
        this.listener = listener;
    }


    /**
     * Last scene passed to the listener. When a fade runs, this is set inside the fade callback,
     * so it still names the old scene until the fade ends.
     */
    BaseScene currentScreen;

    /**
     * Last number given to changeScreen, stored before clamping, so 70 stays 70 even though
     * SCENE62 is shown.
     */
    public int screenNumber=0;


    /**
     * Only raises the saved level: with 10 saved, 7 changes nothing and 12 saves 12.
     */
    public void unlockUpTo(int level){
        if(level > GameUtils.getLevel())
            GameUtils.saveLevel(level);

    }

    public void changeScreen(final BaseScene baseScene, final int screenNumber) {
        changeScreen(baseScene, screenNumber, true);
    }

    public void changeScreen(final BaseScene baseScene, final int screenNumber, boolean showAd) {
        // Passes a label such as Scene5 to GameApp.showMessage before anything else happens.
        GameApp.showMessage("Scene" + screenNumber);
        this.screenNumber = screenNumber;
        // Uses the unclamped number, so the saved level can exceed 62.
        unlockUpTo(screenNumber);

        int screen = screenNumber;
        // Numbers above 62 stay on the last constant, so 63 and 100 both map to SCENE62.
        if(screen>62){screen=62;}
        SceneId screenId = screenForNumber(screen);

        // When a fade is needed, this only schedules the swap, so the ad request below runs before
        // the new scene is handed over.
        switchScreen(baseScene, screenId);

        // An ad needs a handler, the flag and a number above 2, so -1, 0, 1 and 2 never trigger
        // one.
        if(GameApp.adHandler != null) {
            if(showAd && screenNumber>2)
                GameApp.adHandler.showAd(new AdCallback() {});

        }

    }


    /**
     * Without a listener nothing happens. With a current scene, its stage root fades to alpha 0
     * over one second before the swap; with null, the swap happens at once.
     */
    public void switchScreen(BaseScene baseScreen,final  SceneId screenId) {
        if(listener!=null) {
            if (baseScreen!=null) {
                // fade out the current stage, then switch to the cached scene
                baseScreen.stage.getRoot().addAction(Actions.sequence(Actions.alpha(0, 1), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The scene is built only on a cache miss, so createScene runs once per
                        // constant for this manager.
                        if (!screenCache.containsKey(screenId.ordinal()))
                            screenCache.put(screenId.ordinal(), screenId.createScene());
                        currentScreen = screenCache.get(screenId.ordinal());
                        // Reset runs on every visit, the first one included, so a reused scene
                        // starts fresh before the listener gets it.
                        currentScreen.reset();
                        listener.setNextScreen(currentScreen);
                    }
                })));
            } else {
                // Same lookup, build and reset steps as the fade branch, run immediately.
                if (!screenCache.containsKey(screenId.ordinal()))
                    screenCache.put(screenId.ordinal(), screenId.createScene());
                currentScreen = screenCache.get(screenId.ordinal());
                currentScreen.reset();
                listener.setNextScreen(currentScreen);
            }
        }
    }
}
