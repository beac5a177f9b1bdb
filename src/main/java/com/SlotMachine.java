/*
 * Builds and drives a row of three slots on a scene2d stage, beside the sacca image, a reload
 * button, the level number and a coin button. setUp loads and lays out everything and wires both
 * buttons to scene changes. placeReel then flies an image into a slot, and highlightReel and
 * resetReel switch slots between the two halves of the shield texture. reelStates tracks each slot
 * as 0 empty, 1 placed or 2 glowing. One shared instance is reused across levels, so each level
 * calls setUp before any reel call.
 */
package com;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class SlotMachine {
	
	Image[] slotImages;
	/**
	 * Index i matches slotImages[i] and placedReels[i]; highlightReel also writes 2 here.
	 */
	int[]   reelStates;//1=placed 0=empty
	private Image saccaImage;
	private Image reloadImage;
	private Image coinImage;
	/**
	 * The two halves of the scudo texture, split in setUp: frames[0] is drawn for empty and placed
	 * slots, frames[1] for the glowing one.
	 */
	TextureRegion[] frames;
	/**
	 * Taken from the scene in setUp; placeReel and both button animations start their timelines on
	 * it.
	 */
	TweenManager tweenManager;
	int level=1;
	
	/**
	 * placeReel records the image sent to each slot here.
	 */
	Image[] placedReels=new Image[3];

	private static SlotMachine instance=null;
	
	/**
	 * The textures of the last setUp, released by the next one, when their stage no longer shows.
	 */
	private final Array<Texture> textures = new Array<Texture>();
	
	/**
	 * Registers a texture for release on the next setUp and returns it unchanged, so it can wrap a
	 * constructor call inline.
	 */
	private Texture keep(Texture texture){
		textures.add(texture);
		return texture;
	}
	
	/**
	 * Digit strip read when the instance is built, so getInstance needs Gdx.files ready; each
	 * glyph is 66 by 73 pixels, digit d starting at source x = d*66.
	 */
	private Pixmap numbersPixmap = new Pixmap(Gdx.files.getFileHandle("data/numbers.png", Files.FileType.Internal));
	
	protected SlotMachine() {
		slotImages=new Image[3];
		reelStates=new int[3];
	
	}
	
	/**
	 * Lazy singleton with no locking; the first call creates it and loads the digit strip.
	 */
	public static SlotMachine getInstance(){
		
		if (instance==null)instance=new SlotMachine();
		
		return instance;
	}
	
	
	/**
	 * Composes a 132x73 image from the digit strip: one digit at x 0, or for two digits the tens
	 * at x 0 and the ones at x 32. For 37, tens 3 is copied from source x 198 and ones 7 from
	 * source x 462. The scratch pixmap is disposed before returning; for num of 100 or more no
	 * Texture is made and null is returned.
	 */
	private Texture buildNumberTexture(int num){
		Pixmap slotPixmap = new Pixmap(132,73, Pixmap.Format.RGBA8888);
	        Texture tex=null;
	        if (num<10){
	     	   slotPixmap.drawPixmap(numbersPixmap,0,0,num*66,0,66,73);
			     tex=new Texture(slotPixmap);
	        }else if (num<100){
	    	   int ones=num%10;
	    	   int tens=num/10;
	    	   slotPixmap.drawPixmap(numbersPixmap,0,0,tens*66,0,66,73);
	    	   slotPixmap.drawPixmap(numbersPixmap,32,0,ones*66,0,66,73);
			   tex=new Texture(slotPixmap);
	        }else {
		    	   slotPixmap.drawPixmap(numbersPixmap,0,0,66,0,66,73);
	        }
			slotPixmap.dispose();
 
		 
		return tex;
	 }
	
	//1=placed 0=empty 2=glowing
	public int getState(int pos){
		return reelStates[pos];
	}
	
	/**
	 * Needs setUp first for tweenManager, frames and slotImages. Marks slot i placed, then tweens
	 * img to (110 + i*97, 100) over a time set by distance at 600 pixels per second, while a
	 * nested sequence drives tween type 3 to 1.2 and then to 50/width, 50/height, each over half
	 * that time. For i = 2 and an image at (304, 400), distance 300 gives 0.5 s, halves of 0.25 s.
	 */
	public void placeReel(int i,Image img){
		reelStates[i]=1;
		placedReels[i]=img;
		GameUtils.resetOrigin(img);
		float fx=110+i*97;
		float fy=100;
		double dist=Math.sqrt(Math.pow((fx - img.getX()), 2) + Math.pow((fy - img.getY()), 2));
		float dur = (float) (dist / 600.0);
		Timeline.createSequence().beginParallel()
			.push(Tween.to(img, 1, dur)
					.target(fx, fy)
					.ease(Sine.IN_OUT))
			.beginSequence()
			.push(Tween.to(img, 3, dur/2f)
					.target(1.2f, 1.2f)
					.ease(Sine.IN_OUT))
			.push(Tween.to(img, 3, dur/2f)
					.target(50f/img.getWidth(), 50f/img.getHeight())
					.ease(Sine.IN_OUT))
					.end()
					.end()
			
		
			.start(tweenManager);
	
		// Clears any glow on this slot at once rather than when the flight ends.
		slotImages[i].setDrawable(new TextureRegionDrawable(frames[0]));	
	}


	/**
	 * Rebuilds the row on a fresh stage for level lev. Releasing the previous setUp's textures
	 * first relies on that stage no longer drawing them. Slots start empty at x 90, 187 and 284, y
	 * 88, which is 20 pixels left of and 12 below where placeReel lands images.
	 */
	public void setUp(Stage stage,final BaseScene scene,int lev){
		tweenManager=scene.tweenManager;
		level=lev;
		for (Texture texture : textures) GameUtils.disposeSafely(texture);
		textures.clear();
		saccaImage =new Image(keep(new Texture(Gdx.files.internal("data/sacca.png"))));
		saccaImage.setPosition(0, 75);
		stage.addActor(saccaImage);
		
		Texture shieldTexture = keep(new Texture(Gdx.files.internal("data/scudo.png")));
		
		
		// Splits the shield texture into two equal halves side by side; the single row gives
		// frames[0] and frames[1].
		TextureRegion[][] tmpFrames = TextureRegion.split(shieldTexture,shieldTexture.getWidth()/2,shieldTexture.getHeight());
        this.frames=tmpFrames[0];		
		for (int i=0;i<slotImages.length;i++){
			this.slotImages[i]=new Image(new TextureRegionDrawable(frames[0]));
			slotImages[i].setPosition(90+(i)*97, 88);
			reelStates[i]=0;
			stage.addActor(slotImages[i]);
			
		}
		reloadImage =new Image(keep(new Texture(Gdx.files.internal("data/reload.png"))));
		GameUtils.setOriginCenter(reloadImage);
		reloadImage.setPosition(380,89);
		stage.addActor(reloadImage);
		// Pulses the button to 0.85 and back over 0.2 s each, then its callback calls changeScreen
		// with the same level and closes the scene.
		reloadImage.addListener(new ClickListener() {
			 public void clicked(InputEvent event, float x, float y) {
			          Timeline.createSequence().beginSequence()
			        .push(Tween.to(reloadImage, 3, .2f)
							.target(0.85f,0.85f)
							.ease(Linear.INOUT))
			        .push(Tween.to(reloadImage, 3, .2f)
							.target(1.0f,1.0f)
							.ease(Linear.INOUT))
						.end()
						.setCallback(new TweenListener(){
							   @Override
				               public void onTweenEvent (int type, final BaseTween<?> source){
							    SceneManager.getInstance().changeScreen(null, level, false);scene.close();
							   }})
						
						.start(tweenManager);

			}
        });
		// A one-digit level is placed at x 30, a two-digit one at x 16.
		Image numberImage =new Image(keep(buildNumberTexture(level)));
		if (level<10)
		numberImage.setPosition(30,82);
		else
		numberImage.setPosition(16,82);
		
		stage.addActor(numberImage);
		
		coinImage =new Image(keep(new Texture(Gdx.files.internal("data/coin.png"))));
		coinImage.setPosition(303,93);
		// For level 62 the coin is built and wired but never added to the stage, so it neither
		// shows nor receives clicks.
		if (level!=62)stage.addActor(coinImage);
		GameUtils.setOriginCenter(coinImage);
		// Same pulse as reload; the callback then changes screen to level + 1 and closes the
		// scene, whichever value AdConfig.adShown holds.
		coinImage.addListener(new ClickListener() {
			 public void clicked(InputEvent event, float x, float y) {
			          Timeline.createSequence().beginSequence()
			        .push(Tween.to(coinImage, 3, .2f)
							.target(0.85f,0.85f)
							.ease(Linear.INOUT))
			        .push(Tween.to(coinImage, 3, .2f)
							.target(1.0f,1.0f)
							.ease(Linear.INOUT))
						.end()
						.setCallback(new TweenListener(){
							   @Override
				               public void onTweenEvent (int type, final BaseTween<?> source){
								   if (AdConfig.adShown){
									   SceneManager.getInstance().changeScreen(null, level+1);
									   scene.close();	
								   }else{
									   SceneManager.getInstance().changeScreen(null, level+1);
									   scene.close();	 
								   }
							   }})
						
						.start(tweenManager);

			}
        });
		
		
		
	}
	
	
	//1=placed 0=empty / 2 =glowing
	public void resetReel(int pos){
			 // Forces slot pos to placed with the plain frame whatever its state was, including
			 // empty.
			 reelStates[pos]=1;
			 slotImages[pos].setDrawable(new TextureRegionDrawable(frames[0]));
	}
	
	/**
	 * Leaves at most one slot glowing: pos gets state 2 and frames[1], any other glowing slot
	 * drops back to 1 and frames[0], and empty slots are left alone. States [2,1,0] with pos 1
	 * become [1,2,0].
	 */
	public void highlightReel(int pos){
		
		for (int i=0;i<reelStates.length;i++){
			if (i==pos){
				 reelStates[pos]=2;
				 slotImages[pos].setDrawable(new TextureRegionDrawable(frames[1]));
			}
			else if (reelStates[i]==2){
				reelStates[i]=1;
				 slotImages[i].setDrawable(new TextureRegionDrawable(frames[0]));
			}
			
		}
	
	}

}
