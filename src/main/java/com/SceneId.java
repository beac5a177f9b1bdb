/*
 * Lists every screen of the game and acts as a factory for them. Each constant has its own body
 * that overrides createScene, and each call builds a new BaseScene subclass instance. SceneManager
 * turns an integer screen number into one of these constants and caches the built scene under the
 * constant's ordinal, so createScene normally runs once per constant. Declaration order sets the
 * ordinals: HOME is 0, SELEZIONE_LIVELLO is 1 and SCENEn is n+1.
 */
package com;

/**
 * These constants are the whole set that SceneManager can reach. A new screen needs a constant
 * here, a case in screenForNumber and a raised clamp in changeScreen.
 */
public enum SceneId {

    HOME() {
        protected BaseScene createScene() { return new MainMenuScreen(); }
    },

    /**
     * Screen number 0 maps here. SceneManager shows no ad for this screen, nor for -1, 1 or 2.
     */
    SELEZIONE_LIVELLO() {
        @Override
        protected BaseScene createScene() { return new LevelSelectScreen(); }
    },

    /**
     * From here on SCENEn matches screen number n, so SCENE1 has ordinal 2. SceneManager also
     * falls back to this constant for any number it has no case for, such as -2.
     */
    SCENE1() {
        @Override
        protected BaseScene createScene() { return new SceneOne(); }
    },
    /**
     * Each call returns a fresh object. State that lasts between visits comes from SceneManager
     * reusing the cached object and calling reset on it.
     */
    SCENE2() {
        @Override
        protected BaseScene createScene() {
            return new DoorLockScene();
        }
    },
    SCENE3() {
        @Override
        protected BaseScene createScene() {
            return new StageScreenTwo();
        }
    },


    SCENE4() {
        @Override
        protected BaseScene createScene() { return new PaintingKeyScene();
        }
    },

    /**
     * A body may span one line or several. Each one only returns a new instance and keeps no field
     * of its own, so the constants carry no state.
     */
    SCENE5() {
        @Override
        protected BaseScene createScene() { return new Scene5(); }
    },

    SCENE6() {
        @Override
        protected BaseScene createScene() {
            return new PhoneScene();
        }
    },

    SCENE7(){
        @Override
        protected BaseScene createScene(){
            return new HammerScene();
        }
    },

    SCENE8(){
        @Override
        protected BaseScene createScene(){
            return new PortalBallScene();
        }
    },

    SCENE9(){
        @Override
        protected BaseScene createScene(){
            return new DoorButtonsScene();
        }
    },

    SCENE10() {
        @Override
        protected BaseScene createScene() {
            return new Scene10Screen(); }},

    SCENE11() {
        @Override
        protected BaseScene createScene() {
            return new Scene12Screen(); }},


    SCENE12() {
        @Override
        protected BaseScene createScene() {
            return new Scene12Screen(); }},


    SCENE13() {
        @Override
        protected BaseScene createScene() {
            return new Scene13Screen(); }},

    SCENE14() {
        @Override
        protected BaseScene createScene() {
            return new LockDoorScene();}},

    SCENE15() {
        @Override
        protected BaseScene createScene() {
            return new PaintingPuzzleScene(); }},

    SCENE16() {
        @Override
        protected BaseScene createScene() {
            return new BasketSnakeScene(); }},

    SCENE17() {
        @Override
        protected BaseScene createScene() {
            return new ScenePiecePuzzle(); }},


    SCENE18() {
        @Override
        protected BaseScene createScene() {
            return new ScenePuzzleWheels(); }},

    SCENE19() {
        @Override
        protected BaseScene createScene() {
            return new ScenePuzzleDials(); }},

    SCENE20() {
        @Override
        protected BaseScene createScene() {
            return new SceneTwenty(); }},

    SCENE21() {
        @Override
        protected BaseScene createScene() {
            return new SceneTwentyOne(); }},

    SCENE22() {
        @Override
        protected BaseScene createScene() {
            return new Scene22Screen(); }},

    SCENE23() {
        @Override
        protected BaseScene createScene() {
            return new Scene23Screen(); }},

    SCENE24() {
        @Override
        protected BaseScene createScene() {
            return new Scene24Screen(); }},

    /**
     * Example: changeScreen with 25 selects SCENE25, which has ordinal 26, so cache key 26 holds
     * the CandleDoorScene built on the first visit.
     */
    SCENE25() {
        @Override
        protected BaseScene createScene() {
            return new CandleDoorScene(); } },

    SCENE26() {
        @Override
        protected BaseScene createScene() {
            return new SwordDoorScene(); } },

    SCENE27() {
        @Override
        protected BaseScene createScene() {
            return new BellDoorScene(); } },

    SCENE28() {
        @Override
        protected BaseScene createScene() {
            return new StarPuzzleScene(); } },

    SCENE29() {
        @Override
        protected BaseScene createScene() {
            return new KeyPuzzleScene(); } },

    SCENE30() {
        @Override
        protected BaseScene createScene() {
            return new Scene30Screen(); } },

    SCENE31() {
        @Override
        protected BaseScene createScene() {
            return new Scene31Screen(); } },

    SCENE32() {
        @Override
        protected BaseScene createScene() {
            return new Scene32Screen(); } },

    SCENE33() {
        @Override
        protected BaseScene createScene() {
            return new CageScene(); } },

    SCENE34() {
        @Override
        protected BaseScene createScene() {
            return new CodeLockScene(); } },

    SCENE35() {
        @Override
        protected BaseScene createScene() {
            return new DoorPuzzleScene();
            }},

    SCENE36() {
        @Override
        protected BaseScene createScene() {
            return new Scene36Screen();
        }},

    SCENE37() {
       @Override
       protected BaseScene createScene() {
           return new CandlePuzzleScreen();
       }},

    SCENE38() {
        @Override
        protected BaseScene createScene() {
            return new LightPuzzleScreen();
        }},

    SCENE39() {
        // Screen 39 builds StageScreenOne, while SCENE3 builds StageScreenTwo and SCENE40 builds
        // StageScreenThree; the class names do not follow the screen numbers.
        @Override
        protected BaseScene createScene() {
            return new StageScreenOne();
        }},

    SCENE40() {
        @Override
        protected BaseScene createScene() {
            return new StageScreenThree();
        }},

    SCENE41() {
        @Override
        protected BaseScene createScene() {
            return new Scene41Screen();
        }},

    SCENE42() {
        @Override
        protected BaseScene createScene() {
            return new Scene42Screen();
        }},

    SCENE43() {
    @Override
    protected BaseScene createScene() {
        return new BallPuzzleScreen();
    }},

    SCENE44() {
        @Override
        protected BaseScene createScene() {
            return new ShakeDoorScreen();
        }},

    SCENE45() {
        @Override
        protected BaseScene createScene() {
            return new ParticleDoorScreen();
        }},

    SCENE46() {
    @Override
    protected BaseScene createScene() {
        return new BallSwapScene(); }
    },

    SCENE47() {
        @Override
        protected BaseScene createScene() {
            return new SlidingPuzzleScene();
        }},
    SCENE48() {
        @Override
        protected BaseScene createScene() {
        return new SpiderColumnsScene();}
        },

    SCENE49() {
        @Override
        protected BaseScene createScene() {
            return new PuzzleScene();
        }},

    SCENE50(){
        @Override
        protected BaseScene createScene() {
            return new Scene50();
        }
    },

    SCENE51(){
        @Override
        protected BaseScene createScene() {
            return new Scene51();
        }
    },

    SCENE52(){
        @Override
        protected BaseScene createScene() {
            return new Scene52();
        }
    },


    SCENE53(){
        @Override
        protected BaseScene createScene() {
            return new Scene53();
        }
    },
    SCENE54(){
        @Override
        protected BaseScene createScene() {
            return new ColorPuzzleScene();
        }
    },

    /**
     * SCENE54 and SCENE55 build the same scene class, but their ordinals differ, so the cache
     * holds two distinct ColorPuzzleScene objects.
     */
    SCENE55(){
        @Override
        protected BaseScene createScene() {
            return new ColorPuzzleScene();
        }
    },

    SCENE56(){
        @Override
        protected BaseScene createScene() {
            return new ShakeSequenceScene();
        }
    },

    SCENE57(){
        @Override
        protected BaseScene createScene() {
            return new CodeLockScene2();
        }
    },

    SCENE58(){
        @Override
        protected BaseScene createScene() {
            return new Scene58();
        }
    },
    SCENE59(){
        @Override
        protected BaseScene createScene() {
            return new Scene59();
        }
    },

    SCENE60(){
        @Override
        protected BaseScene createScene() {
            return new Scene60();
        }
    },

    /**
     * SCENE61 and SCENE62 likewise each get their own SkullScene instance in the cache.
     */
    SCENE61() {
        @Override
        protected BaseScene createScene() {
            return new SkullScene();
        }
    },

    /**
     * This is the last constant. SceneManager clamps every screen number above 62 to 62, so a
     * number like 70 lands here. The semicolon ends the constant list.
     */
    SCENE62(){
        @Override
        protected BaseScene createScene() {
            return new SkullScene();
        }
    };

    /**
     * Being abstract, this method forces every constant to supply a body. SceneManager can call it
     * despite protected access because both classes sit in the same package.
     */
    protected abstract BaseScene createScene();
}
