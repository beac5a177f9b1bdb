/*
 * Holds every sound effect and the looping background music behind one shared instance.
 * getInstance creates it and loads all effects in one pass. Each play method checks the sound
 * setting before playing at full volume and, for most effects, separately checks the vibration
 * setting before buzzing the device for a fixed number of milliseconds. The music follows its own
 * path: created on demand by playMusic, paused and resumed in place, and released by stopMusic.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {
	
	private static SoundManager instance = null;
	
	/**
	 * Leaves every Sound null; only getInstance follows it with loadSounds, so an instance made
	 * any other way must load before any play call.
	 */
	protected SoundManager() {

	}

	
	Sound breathSound;
	Sound cutSound;
	Sound glassSound;
	Sound warpSound;
	Sound hookSound;
	Sound   ouchSound;
	Sound   doorOpenSound;
	Sound   batterySound;
	Sound   bellSound;
	Sound bell1Sound;
	Sound   bellsSound;
	Sound   metalClickSound;
	Sound   metalClick2Sound;
	Sound   errorSound;
	Sound  explosionSound;
	Sound  ghostSound;
	Sound   fireSound;
	Sound    screamSound;
	Sound  swallowSound;
	Sound   switchSound;
	Sound  knockSound;
	Sound  bricksSound;
	/**
	 * Null until playMusic and again after stopMusic; pauseMusic, resumeMusic and stopMusic all
	 * check for that.
	 */
	Music   backgroundMusic;
	Sound stepsSound;
	Sound stonesSound;
	Sound rotationSound;
	Sound wheelSound;
	Sound wheel2Sound;
	Sound crushSound;
	Sound snakeSound;

	
	/**
	 * The first call loads every effect before returning, so it needs Gdx.audio and Gdx.files
	 * ready; later calls return the same instance.
	 */
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
			instance.loadSounds();
		}
		return instance;
	}
	

	/**
	 * One of the sound-only effects: it never vibrates, whatever the vibration setting.
	 */
	public void playSnake() {
		if (GameUtils.isSoundEnabled())
		snakeSound.play(1f);
	}
	
	/**
	 * Sound and vibration are checked independently, so with sound off and vibration on the device
	 * still buzzes for 100 ms.
	 */
	public void playKnock() {
		if (GameUtils.isSoundEnabled())
		knockSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	public void playGhost() {
		if (GameUtils.isSoundEnabled())
		ghostSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	public void playBattery() {
		if (GameUtils.isSoundEnabled())
		batterySound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
		
	}
	
	/**
	 * Creates the looping track on first use even with sound off, and reuses it on later calls; it
	 * only starts playing when the sound setting is on.
	 */
	public void playMusic() {
		if (backgroundMusic==null){
			backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("data/suoni/musica.ogg"));
	        backgroundMusic.setLooping(true);
		}
		if (GameUtils.isSoundEnabled())
			backgroundMusic.play();
	}
	/**
	 * Disposes the track and drops the reference, so the next playMusic loads the file again; a
	 * second call finds null and does nothing.
	 */
	public void stopMusic(){
		if (backgroundMusic!=null){
			backgroundMusic.stop();
			backgroundMusic.dispose();
			backgroundMusic=null;
		}
	}
	
	/**
	 * Keeps the track and its position, so resumeMusic continues from where it stopped.
	 */
	public void pauseMusic(){
		if (backgroundMusic!=null){
			backgroundMusic.pause();
		}
	}
	

	
	/**
	 * Does nothing when no track exists or it is already playing; it does not consult the sound
	 * setting.
	 */
	public void resumeMusic(){
		if (backgroundMusic!=null 
				&& !backgroundMusic.isPlaying())
			backgroundMusic.play();
	}

	/**
	 * Creates one Sound per effect from internal files; the music is not loaded here but by
	 * playMusic. getInstance runs this once, and every play method relies on its field having been
	 * set here.
	 */
	public void loadSounds(){

		doorOpenSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/aperturaporta.ogg"));	
		stepsSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/passi.ogg"));	
		glassSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/vetro.ogg"));
		
		bellsSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/campanelle.ogg"));	
		bellSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/campana.ogg"));
		bell1Sound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/campana1.ogg"));
		
		metalClickSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/clickmetallico.ogg"));
		metalClick2Sound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/clickmetallico2.ogg"));
		
		breathSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/soffio.ogg"));
		fireSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/fire.ogg"));
		
		errorSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/errore.ogg"));
		ouchSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/ahi.ogg"));
		
		wheelSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/ruota.ogg"));
		wheel2Sound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/ruota2.ogg"));
		
		
		swallowSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/ingoia.ogg"));	
		
		warpSound = Gdx.audio.newSound(Gdx.files.internal("data/suoni/warp.ogg"));
		
		bricksSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/mattoni.ogg"));
		
		explosionSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/esplosione.ogg"));
		
		screamSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/grido.ogg"));
		
		switchSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/interruttore.ogg"));
		
		stonesSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/pietre2.ogg"));	
		
		hookSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/aggancio.ogg"));	
		rotationSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/rotazione.ogg"));
		
		cutSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/taglio.ogg"));
		crushSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/schiaccia2.ogg"));
		snakeSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/serpente.ogg"));
		knockSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/knock.ogg"));
		ghostSound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/fantasma.ogg"));
		
		batterySound=Gdx.audio.newSound(Gdx.files.internal("data/suoni/batteria.ogg"));
	}
	
	public void playDoorOpen() {		
		if (GameUtils.isSoundEnabled())
			doorOpenSound.play(1f);
	}
	
	public void playSteps() {		
		if (GameUtils.isSoundEnabled())
			stepsSound.play(1f);
	}
	
	/**
	 * Vibration lengths differ per effect: 50 ms for the metal clicks and hook, 100 ms for most,
	 * 200 ms for glass, swallow, bricks, scream, switch and stones, 300 for ouch, 400 for the
	 * explosion and 500 for rotation and cut.
	 */
	public void playGlass() {
		if (GameUtils.isSoundEnabled())
		glassSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(200);
	}
	/**
	 * Bells, bell, bell1, door open, steps and snake play sound only.
	 */
	public void playBells() {
		if (GameUtils.isSoundEnabled())
		bellsSound.play(1f);
		
	}
	
	public void playBell() {
		
		if (GameUtils.isSoundEnabled())
		bellSound.play(1f);
	}
	public void playBell1() {
		
		if (GameUtils.isSoundEnabled())
		bell1Sound.play(1f);
	}
	
	
	/**
	 * The two metal clicks differ only in their sound file; both buzz for 50 ms.
	 */
	public void playMetalClick() {
		if (GameUtils.isSoundEnabled())
		metalClickSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(50);
	}
	public void playMetalClick2() {
		if (GameUtils.isSoundEnabled())
		metalClick2Sound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(50);
	}
	
	/**
	 * Each play(1f) starts a new full-volume instance, so overlapping calls layer rather than
	 * restart the effect.
	 */
	public void playBreath() {
		if (GameUtils.isSoundEnabled())
		breathSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	
	
	public void playFire() {
		if (GameUtils.isSoundEnabled())
		fireSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	
	public void playError() {
		if (GameUtils.isSoundEnabled())
		errorSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	
	public void playOuch() {
		if (GameUtils.isSoundEnabled())
		ouchSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(300);
	}
	
	public void playWheel() {
		if (GameUtils.isSoundEnabled())
		wheelSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	
	public void playWheel2() {
		if (GameUtils.isSoundEnabled())
		wheel2Sound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	
	
	public void playSwallow() {
		if (GameUtils.isSoundEnabled())
		swallowSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(200);
	}
	
	public void playBricks() {
		if (GameUtils.isSoundEnabled())
		bricksSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(200);
	}
	
	public void playExplosion() {
		if (GameUtils.isSoundEnabled())
		explosionSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(400);
	}
	
	public void playScream() {
		if (GameUtils.isSoundEnabled())
		screamSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(200);
	}
	
	public void playSwitch() {
		if (GameUtils.isSoundEnabled())
		switchSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(200);
	}
	
	public void playStones() {
		if (GameUtils.isSoundEnabled())
		stonesSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(200);
	}
	
	public void playHook() {
		if (GameUtils.isSoundEnabled())
		hookSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(50);
	}
	
	public void playRotation() {
		if (GameUtils.isSoundEnabled())
		rotationSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(500);
	}
	
	public void playCut() {
		if (GameUtils.isSoundEnabled())
		cutSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(500);
	}
	
	
	/**
	 * Sound.play returns an instance id that every method here discards, so a playing effect
	 * cannot be stopped through this class.
	 */
	public void playCrush() {
		if (GameUtils.isSoundEnabled())
		crushSound.play(1f);
		if (GameUtils.isVibrationEnabled())//vibration
			Gdx.input.vibrate(100);
	}
	

}
