/*
 * Runs a server-driven promo in two stages on one shared instance. fetchConfig, at most once per
 * interval, downloads a list of lines, fetches an image when entry 0 (counting from 0) is "1", and
 * saves the lines to local file 1.txt. start, on a later run, reads that saved copy and, by entry
 * 0, skips, shows the full-screen image every step-th run, asks in a dialog, or opens a link,
 * handing control back through the PromoCallback. setStage must precede start for the image and
 * dialog modes.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class UpdateChecker {

	Stage stage;
	
	ArrayList<String>  serverLines;
	ArrayList<String>  configLines;
	private static UpdateChecker instance=null;
	
	Texture promoTexture,closeTexture;
	Image   promoImage,closeImage;
	
	PromoCallback callback;
	
	/**
	 * Guards dismiss so the promo is taken down and onSkip called once, however many of the timer,
	 * close tap and image tap reach it.
	 */
	boolean dismissed=false;
	/**
	 * Set by the first start; later calls to start on this shared instance do nothing.
	 */
	boolean  started=false;
	
	protected UpdateChecker() {
		dismissed=false;
		started=false;
	}
	
	public static UpdateChecker getInstance(){
		
		if (instance==null)instance=new UpdateChecker();
		
		return instance;
	}

	/**
	 * Overwrites 1.txt with the server lines, one per line, then records the play time that
	 * fetchConfig measures its interval from. It runs only after a full response, so a failed
	 * request keeps the old file and time and the next fetchConfig tries again.
	 */
	private void saveLines(){
		FileHandle file = Gdx.files.local("1.txt");   
		String str = ""; 
		for(int i=0;i<serverLines.size();i++)
		str=str+serverLines.get(i)+'\n';
		file.writeString(str, false);
		GameUtils.saveLastPlayed();
		
	}
	
	/**
	 * Needs a prior showPromo to have created the images and textures it removes and disposes.
	 */
	private void dismiss() {
		if (!dismissed){
			dismissed=true;
			promoImage.remove();
			closeImage.remove();
		    promoTexture.dispose();
		    closeTexture.dispose();
		    callback.onSkip();
		}
		

	}
	
	public void setStage(Stage stage){
		this.stage=stage;
		
	}
	
	/**
	 * Calls onPrepare before anything else. Mode 1 example: numRun 6 and step 3 give 6 % 3 == 0,
	 * so the promo shows, while numRun 7 skips. A step of 0, a missing entry or an unparsable
	 * number throws and reaches the catch that skips. A mode other than 0 to 3 calls neither
	 * callback.
	 */
	public void start(PromoCallback callback){
		
		
		if (!started){
			started=true;
		try{
		      this.callback =callback;
		      callback.onPrepare();
		      if (Gdx.files.local("1.txt").exists()){
		    	  configLines= new ArrayList<String>();  
		    	  // StringTokenizer merges consecutive newlines, so empty lines vanish and entry
		    	  // indexes count only non-empty lines.
		    	  StringTokenizer tokens = new StringTokenizer(Gdx.files.local("1.txt").readString(), "\n");
		    	  while(tokens.hasMoreTokens()){
		    		   configLines.add(tokens.nextToken());
		    	  }
		    	  
		    	  String mode=configLines.get(0);
		    	  if (mode.equals("0"))callback.onSkip();
		    	  else if (mode.equals("1"))	   {
		    		  int runs=Gdx.app.getPreferences("dati").getInteger("numRun", 0);
		    		  int step=Integer.parseInt(configLines.get(1).trim());
		    		  if (runs%step==0)showPromo();else callback.onSkip();
		    	  }else if (mode.equals("2")){
		    		   showDialog();
		    	  }else if (mode.equals("3")){
		    		  openLink();
		    	  }
		    	  
		    	  
		      }else callback.onSkip();

	         

	      }catch(Exception e){
	    	  // A broken saved config shows nothing, and the game goes on.
	    	  callback.onSkip();

	      }catch(Throwable e){


	         
	      }
       }
	}
	
	
	/**
	 * With no saved play time it always fetches; otherwise it fetches only when more whole minutes
	 * than AdConfig.promoFetchMinutes have passed, so with a limit of 60, 90 minutes fetches and
	 * 45 does not. The request appends the package name as parameter p.
	 */
	public void fetchConfig(){
try{
	boolean fetch=true;
      Date last=GameUtils.getLastPlayed();
      Date now=new Date();
      if (last!=null){
	      Calendar lastCalendar = Calendar.getInstance();
	      Calendar nowCalendar = Calendar.getInstance();
	      lastCalendar.setTime(last);
	      nowCalendar.setTime(now);
	     long minutes=(nowCalendar.getTimeInMillis()-lastCalendar.getTimeInMillis())/(1000 * 60);
	      fetch=minutes>AdConfig.promoFetchMinutes;
      }
      if (fetch){
	Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
    httpGet.setUrl(AdConfig.promoConfigUrl+"&p="+this.getClass().getPackage().getName());
    Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
      	  // Reads every line of the response, trimmed, into a new serverLines that replaces what
      	  // an earlier fetch held.
      	  BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getResultAsStream()));
      	   serverLines= new ArrayList<String>();
      	   String singleLine = "";
	      do {
	    	  try {
	    		  singleLine = br.readLine();
	    		  if (singleLine!=null)serverLines.add(singleLine.trim());
	    	  } catch (IOException e) {
	    		  e.printStackTrace();
	    		  // A broken response leaves the saved config as it was.
	    		  return;
	    	  }
	      } while(singleLine != null);

	      // In mode 1 the image named by entry 3 is saved as libgdx1.jpg before the lines, so a
	      // saved mode 1 config is written only once its image exists.
	      if (serverLines.get(0).equals("1")){
		    	  Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
		          httpGet.setUrl(serverLines.get(3));
		          Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener() {
		              public void handleHttpResponse(Net.HttpResponse httpResponse) {
		        	 Gdx.files.local("libgdx1.jpg").write(httpResponse.getResultAsStream(), false);
		        	 saveLines();
		        	
		              }
	
		              public void failed(Throwable t) {
		            	  
		              }
	
		              public void cancelled() {
		            	  
		              }
		              });
	      }else saveLines();
        }

        public void failed(Throwable t) {
           
        }

        public void cancelled() {
          
        }
        
        });
	}
}catch(Exception e){


}catch(Throwable e){

}

	}
	
	
	
	
	
	/**
	 * Hands control back first, then opens the link in entry 3; with no adHandler only the skip
	 * happens.
	 */
	public void openLink(){
		
		callback.onSkip();
		if (GameApp.adHandler!=null){
			GameApp.adHandler.openUrl(configLines.get(3));
			
		}
		
	}	
	
	
   /**
    * Shows the dialog modally on the stage from setStage; onSkip comes later, from whichever
    * button is chosen.
    */
   public void showDialog(){
	   Skin skin = GameApp.instance.assets.get("data/uiskin.json",Skin.class);
	   Dialog dialog=new ConfirmDialog("",skin,skin);
	   dialog.setModal(true);
	   dialog.setMovable(false);
	   dialog.setResizable(false);
      dialog.show(stage);
   }


/**
 * An inner class so it can read the enclosing checker's configLines and callback. Entry 3 is the
 * message, with each '#' turned into a line break; the buttons pass "no" and "ok" to result.
 */
class ConfirmDialog extends Dialog {

	ConfirmDialog(String title, Skin skin,Skin buttonSkin) {
		super(title, skin);
		String message=configLines.get(3).replace('#', '\n');
		BitmapFont font=Fonts.getInstance().getDefaultFont();
		this.text(message, new Label.LabelStyle(font,Color.RED));
		this.button("no Thanks","no", new TextButton.TextButtonStyle(buttonSkin.getDrawable("default-round-down"),
				buttonSkin.getDrawable("default-round"), null, font));
		this.button("OK Great","ok", new TextButton.TextButtonStyle(buttonSkin.getDrawable("default-round-down"),
				buttonSkin.getDrawable("default-round"), null, font));
	}

	@Override
	protected void result (Object object) {
		// Either choice hands control back; only "ok" also opens the link in entry 4.
		if (object.toString().equals("ok")){
			callback.onSkip();
			if (GameApp.adHandler!=null){
				GameApp.adHandler.openUrl(configLines.get(4));
			}
		}else if (object.toString().equals("no")){
			callback.onSkip();
		}
	}

}
	
	/**
	 * Shows libgdx1.jpg at the stage origin with a close button, and takes it down after the
	 * number of seconds in entry 2, on a close tap, or on an image tap that also opens entry 4's
	 * link. Resetting dismissed lets each showing be dismissed once; without the file it just
	 * skips.
	 */
	public void showPromo(){
		if (Gdx.files.local("libgdx1.jpg").exists()){
			dismissed=false;
		promoTexture = new Texture(Gdx.files.local("libgdx1.jpg"));
		promoImage=new Image(promoTexture);
		GameUtils.setOriginCenter(promoImage);
		promoImage.setPosition(0, 0);
		promoImage.setVisible(true);
		stage.addActor(promoImage);
		promoImage.addListener(new ClickListener() {
			 public void clicked(InputEvent event, float x, float y) {
				 // dismiss() calls onSkip.
				 dismiss();
				 if (GameApp.adHandler!=null){
					 GameApp.adHandler.openUrl(configLines.get(4));
				 }
			}
        });
		  
		    
		Timer.schedule(new Timer.Task(){
	            @Override
	            public void run() {
	            	dismiss();
	            }
	        }, Integer.parseInt(configLines.get(2).trim()));
		
		
		 
		 
		 closeTexture = new Texture(Gdx.files.internal("data/close.png"));
			closeImage=new Image(closeTexture);
			GameUtils.setOriginCenter(closeImage);
			closeImage.setPosition(419, 747);
			closeImage.setVisible(true);
			stage.addActor(closeImage);
			closeImage.addListener(new ClickListener() {
				 public void clicked(InputEvent event, float x, float y) {
					 dismiss();	    
				}
	        });
		 
		 
		}else callback.onSkip();
		

	}
	


	

}
