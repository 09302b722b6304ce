/*
 * Runs the avatar editor screen. onCreate fills the drawable id lists, builds the preview dialog,
 * starts a timer that checks twice a second for a pending font choice, and then calls initViews,
 * which binds every toolbar button. Most state is static and shared with PuzzleView and the
 * chooser activities: the current editMode and partKind, the colors, the scaled icon bitmaps, the
 * id lists and puzzleView itself. Part buttons set editMode and partKind and then start
 * choose_book; the camera, gallery, share and font choosers report back through onActivityResult,
 * keyed by request code. Saving and sharing both go through renderSnapshot, which draws puzzleView
 * into snapshotBitmap; saveImage writes that bitmap as a PNG, and shareImage passes the saved file
 * on through a FileProvider URI.
 */
package bradezo.make.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.MediaScanner;
import com.bradezo.framework_library.ScreenUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Main extends Activity {

  /**
   * The current tool. Click handlers set it, and openColorPicker and the modeButton handler read
   * it to pick their branch; onCreate starts it at font.
   */
  public enum EditMode {
    font, bcolor, avatar, decoration, text, dcolor
  }

  /**
   * Which part a chooser is opened for. Each value has a matching pair of id lists below, filled
   * by loadImageLists.
   */
  public enum PartKind {
    AVATAR, HAIR, EYE, MOUTH, NOSE, EYEBROW, BEARD, EAR, GLASS, HAT, OTHER
  }

  /**
   * Camera or gallery bitmap, set in onActivityResult just before puzzleView.scaleBackground runs.
   * It keeps its old value when loading fails.
   */
  static Bitmap pickedImage=null;
  
  public static  EditMode editMode;
  public static  PartKind partKind;
  /**
   * Background color, reset to black in onCreate and in confirmErase; the color picker replaces it
   * only in bcolor mode.
   */
  public static int backColor;   
  /**
   * Drawing color, red at start; the color picker replaces it in any mode other than bcolor and
   * repaints colorSwatchButton to match.
   */
  public static int penColor;
  /**
   * Set by AdManager.initBanner in initAds; a value of -1 makes initAds finish the activity.
   */
  public static int bannerHeight;
  public static boolean  colorAllowed; //allowed to change background color
  
  public static DisplayMetrics displayMetrics;
  /**
   * The order matters: index 0 is storage and index 1 is camera. hasPermission, the request calls
   * and onRequestPermissionsResult all rely on these positions.
   */
  static   String requiredPermissions[]={"android.permission.WRITE_EXTERNAL_STORAGE",
	       "android.permission.CAMERA"};
  /**
   * Holds 64 only until initViews replaces it with avatarButton's layout height; every tool icon
   * is scaled to an iconSize by iconSize square.
   */
  public static int iconSize=64;
  
  static int PERMISSION_REQUEST_CODE=200;
  /**
   * Both flags start true and only onRequestPermissionsResult can lower them. Below API 23 no
   * request is made, so they stay true.
   */
  public static boolean storageGranted=true;
  public static boolean cameraGranted=true;

  public static int reservedHeight;
  /**
   * Parallel lists from loadImageLists: index i of an Ids list and of its PressedIds list name the
   * normal and the "_pr" drawable of the same item. A pressed entry is 0 when that "_pr" drawable
   * does not exist.
   */
  public static List<Integer> avatarIds; public static List<Integer> avatarPressedIds;
  public static List<Integer> hairIds; public static List<Integer> hairPressedIds;
  public static List<Integer> eyeIds; public static List<Integer> eyePressedIds;
  public static List<Integer> mouthIds; public static List<Integer> mouthPressedIds;
  public static List<Integer> noseIds; public static List<Integer> nosePressedIds;
  public static List<Integer> eyebrowIds;  public static List<Integer> eyebrowPressedIds;
  public static List<Integer> beardIds;  public static List<Integer> beardPressedIds;
  public static List<Integer> earIds;  public static List<Integer> earPressedIds;
  public static List<Integer> glassIds;  public static List<Integer> glassPressedIds;
  public static List<Integer> hatIds;  public static List<Integer> hatPressedIds;
  public static List<Integer> otherIds;  public static List<Integer> otherPressedIds;

  /**
   * Decoded and scaled to iconSize in initViews; newButtonBitmap is scaled in onCreate to
   * newButton's size instead.
   */
  public static Bitmap mcBitmap;
  public static Bitmap fontBitmap;
  public static Bitmap plusBitmap;
  public static Bitmap minusBitmap;
  public static Bitmap resizeBitmap;   
  public static Bitmap rotateLeftBitmap;
  public static Bitmap rotateRightBitmap;
  public static Bitmap bringToFrontBitmap;
  public static Bitmap trashBitmap;
  public static Bitmap newButtonBitmap;
  
  public static   Button  avatarButton;
  public static   Button  hairButton;
  public static   Button  eyeButton;
  public static   Button  mouthButton;
  public static   Button  noseButton;
  public static   Button  eyebrowButton;
  public static   Button  beardButton;
  public static   Button  earButton;
  public static   Button  glassButton;
  public static   Button  hatButton;
  public static   Button  otherButton;
  private static   Button  textButton;
  private Button modeButton;
  private static  Button  newButton;
  private static   Button  shareButton;
  private static   Button  previewButton;
  private static   Button  colorButton;
  public static   Button  colorSwatchButton;
	Configuration configuration;
  
  /**
   * Set by saveImage to the target file before the PNG is written; shareImage reads it to build
   * the share URI.
   */
  public  static String savedImagePath=null;
  /**
   * Created by renderSnapshot. showPreview displays it, and a successful saveImage recycles it
   * after writing.
   */
  static Bitmap snapshotBitmap;  

  static ImageView previewImage;

  /**
   * Assigned in onCreate before initViews runs, because initAds passes it to AdManager.initBanner.
   */
  static Activity hostActivity;

  private AdView adView;

  public static Context appContext;

  /**
   * Blocks toolbar taps while a chooser or the color picker is open. modeButton and
   * colorSwatchButton are not in this set and stay clickable.
   */
  private void disableButtons(){
	 avatarButton.setClickable(false);
	 hairButton.setClickable(false);
	 eyeButton.setClickable(false);
	 mouthButton.setClickable(false);
	 noseButton.setClickable(false);
	 eyebrowButton.setClickable(false);
	 beardButton.setClickable(false);
	 earButton.setClickable(false);
	 glassButton.setClickable(false);
	 hatButton.setClickable(false);
	 otherButton.setClickable(false);
     textButton.setClickable(false);
     newButton.setClickable(false);
     shareButton.setClickable(false);
     previewButton.setClickable(false);     
     colorButton.setClickable(false);
  }
  
  /**
   * Static counterpart of disableButtons. Both callbacks of openColorPicker call it, on OK and on
   * cancel.
   */
  public static void enableButtons(){
	 avatarButton.setClickable(true);
	 hairButton.setClickable(true);
	 eyeButton.setClickable(true);
	 mouthButton.setClickable(true);
	 noseButton.setClickable(true);
	 eyebrowButton.setClickable(true);
	 beardButton.setClickable(true);
	 earButton.setClickable(true);
	 glassButton.setClickable(true);
	 hatButton.setClickable(true);
	 otherButton.setClickable(true);
     textButton.setClickable(true);
     newButton.setClickable(true);
     shareButton.setClickable(true);
     previewButton.setClickable(true);
     colorButton.setClickable(true);
  }

  /**
   * Edits a sticker's text in a dialog built on PuzzleView.context. When the item still holds the
   * R.string.promt text, the field starts empty so the user types over nothing; otherwise it shows
   * the current text. OK stores the entry and redraws the static puzzleView, while the negative
   * button leaves the item unchanged.
   */
  public static void showTextDialog(final BitmapSticker item){
	  AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleView.context);
	  final EditText input = new EditText(PuzzleView.context);
	  if(!appContext.getString(R.string.promt).equals(item.getText()))
		  input.setText(item.getText());
	  else
		  input.setText("");
	  builder.setTitle(appContext.getString(R.string.greeting_msg));
	  builder.setMessage(null);
	  builder.setView(input);
	  builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface arg0, int arg1) {
			  item.setText(input.getText().toString());
			  puzzleView.invalidate();
		  }  });
	  builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface arg0, int arg1) {
		  }  });
	  builder.create().show();
  }
  
  /**
   * Called from onCreate after hostActivity is set. It binds the views, scales the tool icons,
   * wires every click handler and asks for missing permissions last.
   */
  private void  initViews() { 
	  
	// Runs first, so a banner failure finishes the activity before any more setup matters.
	initAds();

	puzzleView = findViewById(R.id.puzzle);
    avatarButton = findViewById(R.id.avatar);
    hairButton = findViewById(R.id.hair);
    eyeButton = findViewById(R.id.eye);
    mouthButton = findViewById(R.id.mouth);
    noseButton = findViewById(R.id.nose);
    eyebrowButton = findViewById(R.id.eyebrow);
    beardButton = findViewById(R.id.beard);
    earButton = findViewById(R.id.ear);
    glassButton = findViewById(R.id.glass);
    hatButton = findViewById(R.id.hat);
    otherButton = findViewById(R.id.other);
    textButton = findViewById(R.id.text);
    newButton = findViewById(R.id.newb);
    shareButton = findViewById(R.id.share);
    previewButton = findViewById(R.id.preview);
    colorButton = findViewById(R.id.color);
    colorSwatchButton = findViewById(R.id.col1);
    modeButton= findViewById(R.id. mode );
    
    // Every icon below takes its size from this button's layout height.
    iconSize= avatarButton.getLayoutParams().height; 

    plusBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.plus);
    plusBitmap=Bitmap.createScaledBitmap(plusBitmap, iconSize, iconSize, true);

    minusBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.minus);
    minusBitmap=Bitmap.createScaledBitmap(minusBitmap, iconSize, iconSize, true);

    mcBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.mc);
    mcBitmap=Bitmap.createScaledBitmap(mcBitmap, iconSize, iconSize, true);

    fontBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.font);
    fontBitmap=Bitmap.createScaledBitmap(fontBitmap, iconSize, iconSize, true);

    resizeBitmap=BitmapFactory.decodeResource(getResources(),  R.drawable.resize);
    resizeBitmap=Bitmap.createScaledBitmap(resizeBitmap, iconSize, iconSize, true);

    rotateLeftBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.rotatel);
    rotateLeftBitmap=Bitmap.createScaledBitmap(rotateLeftBitmap, iconSize, iconSize, true);

    rotateRightBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.rotater);
    rotateRightBitmap=Bitmap.createScaledBitmap(rotateRightBitmap, iconSize, iconSize, true);

    bringToFrontBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.bring_to_front);
    bringToFrontBitmap=Bitmap.createScaledBitmap(bringToFrontBitmap, iconSize, iconSize, true);

    trashBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.trash);
    trashBitmap=Bitmap.createScaledBitmap(trashBitmap, iconSize, iconSize, true);
    
    // The swatch shows the current pen color. A tap enters dcolor mode and opens the picker, and
    // since the mode is not bcolor, onOk stores the choice in penColor.
    colorSwatchButton.setBackgroundColor(penColor);
    colorSwatchButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	disableButtons();
    		    	editMode=EditMode.dcolor;
    	    		openColorPicker();
    	    		puzzleView.invalidate();
    		    }
    		}
    	);

    
    // The first tap from any other mode only switches to dcolor and keeps the current width. Later
    // taps cycle the style 1→2→3→1 with widths 5, 10 and 20: from style 1, one tap sets width 10
    // and style 2. Every tap also hides the selected item.
    modeButton.setOnClickListener(
    		new OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
                    // cycles the pencil width while already drawing
                    if(editMode==EditMode.dcolor){
		        		switch(penStyle){
		        		case 1:
		    		    	modeButton.setBackgroundResource(R.drawable.pencil2); penWidth=10;
		    			    PuzzleView.strokePaint.setStrokeWidth(penWidth); penStyle=2; break;
		        		case 2:
		    		    	modeButton.setBackgroundResource(R.drawable.pencil3); penWidth=20;
		    			    PuzzleView.strokePaint.setStrokeWidth(penWidth); penStyle=3; break;
		        		case 3:
		    		    	modeButton.setBackgroundResource(R.drawable.pencil1); penWidth=5;
		    			    PuzzleView.strokePaint.setStrokeWidth(penWidth); penStyle=1; break;
		        		}
                    }
                    editMode=EditMode.dcolor;
    			    if(puzzleView.selected!=null)  puzzleView.selected.setVisible(false);
    			}
    		}
		);

    // showAvatarDialog builds its dialog from anchorView's context, so anchorView must be stored
    // before the call.
    avatarButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	anchorView=v;
    		    	showAvatarDialog();
    		    }
    		}
    	);

    hairButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.HAIR);
    		    }
    		}
    	);

    eyeButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.EYE);
    		    }
    		}
    	);

    mouthButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.MOUTH);
    		    }
    		}
    	);

    noseButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.NOSE);
    		    }
    		}
    	);

    eyebrowButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.EYEBROW);
    		    }
    		}
    	);

    beardButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.BEARD);
    		    }
    		}
    	);

    earButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.EAR);
    		    }
    		}
    	);

    glassButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.GLASS);
    		    }
    		}
    	);

    hatButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	openPartChooser(v, Main.PartKind.HAT);
    		    }
    		}
    	);

    // Does the same steps as openPartChooser(v, PartKind.OTHER), written inline.
    otherButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	disableButtons();
    		    	editMode=EditMode.decoration;
    		    	partKind=PartKind.OTHER;
    	    	    Intent i = new Intent(v.getContext(), choose_book.class);
    	    	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    	    startActivity(i);
    	    		puzzleView.invalidate();
    		    }
    		}
    	);
    
    // Unlike the part buttons, this one leaves the toolbar enabled and starts no chooser; it hands
    // item image 0 to puzzleView.
    textButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	editMode=EditMode.text;
    				puzzleView.loadItemImage(0);
    	    		puzzleView.invalidate();
    		    }
    		}
    	);

    newButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	confirmErase();
    		    }
    		}
    	);

    shareButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		    	shareImage();
    	        }
    		}
    	);
    
    previewButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		 		showPreview();	    			
    		    }
    		}
    	);

    colorButton.setOnClickListener(
    		new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
                    if(colorAllowed)
                    {
    			    	disableButtons();
    			    	editMode=EditMode.bcolor;
    		    		openColorPicker();
                    }
    		    }
    		}
    	);
    
    // Static so other classes can reach the part scroller.
    partScroller=findViewById(R.id.horizontalScrollView1);

    // Both permissions are requested together when either one is missing; the grant results arrive
    // in onRequestPermissionsResult.
    if(needsRuntimePermissions() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
    if(!hasPermission( requiredPermissions[0]) || !hasPermission( requiredPermissions[1])){ //runtime permission request on API 23+
    	requestPermissions(requiredPermissions, PERMISSION_REQUEST_CODE);
    }
  }
  
  public static HorizontalScrollView partScroller;
  
  /**
   * True from API 23 upward, since LOLLIPOP_MR1 is API 22.
   */
  private boolean needsRuntimePermissions(){
      return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
  }
  
  /**
   * Before API 23 permissions are granted at install, so this returns true without calling
   * checkSelfPermission, which only exists from API 23.
   */
  private  boolean hasPermission( String p){
      return !needsRuntimePermissions() || 
    		  Build.VERSION.SDK_INT<Build.VERSION_CODES.M || checkSelfPermission(p)== PackageManager.PERMISSION_GRANTED;
  }

  
@Override
public void onRequestPermissionsResult(
          int requestCode, String[] permissions, int[] grantResults) {
      // At least two results are needed because both indices are read below.
      if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 1) {
          // grantResults follows the order of requiredPermissions, so [0] is storage and [1] is
          // camera. A cancelled request gives no entries and changes nothing.
          storageGranted   = grantResults[0]  == PackageManager.PERMISSION_GRANTED;
          cameraGranted    = grantResults[1] == PackageManager.PERMISSION_GRANTED;
      }
  }
  
  /**
   * Must be set by the avatar button before showAvatarDialog runs, since the dialog and the
   * chooser intent take their context from it.
   */
  View anchorView;
  /**
   * Offers three ways to get a face: a built-in avatar through choose_book with partKind AVATAR, a
   * camera photo (request 52) that needs both permissions, or a gallery picture (request 53) that
   * needs storage. When a permission is missing, a prompt appears whose Yes asks again, and the
   * user has to tap the option again after granting.
   */
  public void showAvatarDialog(){
		final Dialog dialog = new Dialog(anchorView.getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choose_avatar);

		Button avatarButton = dialog.findViewById(R.id.avatar);
		avatarButton.setOnClickListener(
	    		new OnClickListener() {
	    		    @Override
	    		    public void onClick(View v) {
	    		    	dialog.dismiss();	    		    	
	    		    	disableButtons();
	    		    	editMode=EditMode.avatar;
	    		    	partKind=PartKind.AVATAR;
	    	    	    Intent i = new Intent(anchorView.getContext(), choose_book.class);
	    	    	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    	    startActivity(i);
	    	    		puzzleView.invalidate();
	    		    }
	    		}
	    	);

		Button photoButton = dialog.findViewById(R.id.photo);
		photoButton.setOnClickListener(
	    		new OnClickListener() {
	    		    @Override
	    		    public void onClick(View v) {
	    		    	dialog.dismiss();	    		    	
	    		    	if(!storageGranted || !cameraGranted){ 
	    		    	    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
	    		    		builder.setMessage(getString(R.string.request_write_permission));
	    		    		
	    		    		builder.setPositiveButton(getString(R.string.yes_msg),new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface arg0, int arg1) {
	    							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    								requestPermissions(requiredPermissions,PERMISSION_REQUEST_CODE);
	    							}
	    						}  });	
	    		    		builder.create().show();
	    		    	}
	    		    	else {
	    				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    				startActivityForResult(cameraIntent, 52);
	    		    	}
	    				// Runs whether the camera started or the permission prompt appeared.
	    				editMode=EditMode.avatar;
	    		    }
	    		}
	    	);

	    Button addFromGalleryButton = dialog.findViewById(R.id.take_from_gallery);
	    addFromGalleryButton.setOnClickListener(
	    		new OnClickListener() {
	    		    @Override
	    		    public void onClick(View v) {
	    		    	dialog.dismiss();	    		    	
	    		    	if(storageGranted){    		    	
						Intent photoPickerIntent = new Intent();
						photoPickerIntent.setType("image/*");
						photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
						// The result comes back to onActivityResult as request 53, which loads the
						// picked URI into pickedImage.
						Main.this.startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"),53);
	    		    	}	    		    		
	    		    	else {
	    		    	    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
	    		    		builder.setMessage(getString(R.string.request_write_permission));
	    		    		
	    		    		builder.setPositiveButton(getString(R.string.yes_msg),new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface arg0, int arg1) {
	    							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    								requestPermissions(requiredPermissions,PERMISSION_REQUEST_CODE);
	    							}
	    						}  });	
	    		    		builder.create().show();
	    						    		    	
	    		    	}
		    		    }
	    		}
	    	);
   			
		dialog.show();
  }

  /**
   * Disables the toolbar and sets the static editMode and partKind before starting choose_book, so
   * both already hold the chosen kind when the chooser runs. FLAG_ACTIVITY_NEW_TASK goes with the
   * intent.
   */
  public void openPartChooser(View v, PartKind kind){
	  disableButtons();
	  editMode=EditMode.decoration;
	  partKind=kind;
	  Intent i = new Intent(v.getContext(), choose_book.class);
	  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  startActivity(i);
	  puzzleView.invalidate();
  }
  
  
  /**
   * Posted every 500 ms by the timer. When pendingFontPick is 1, it resets the flag to 0 before
   * starting choose_font, so the next tick does not open a second chooser. The result returns as
   * request 2, which redraws puzzleView.
   */
  private Runnable fontChooserTask = new Runnable() {
	    @Override
	    public void run() {
	       if(pendingFontPick==1){ pendingFontPick=0;
			Intent i = new Intent(appContext, choose_font.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(i, 2);
	     }
	    }	 
	};  

    /**
     * The timer fires on its own thread, so runOnUiThread moves the check and the
     * startActivityForResult call onto the main thread.
     */
    private void postFontChooser() {
    	runOnUiThread(fontChooserTask);
	}
    
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private Timer refreshTimer;

    
    /**
     * Shown by the back key in place of a plain finish. No closes without saving.
     */
    public void confirmExit(){
 	    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
 		builder.setMessage(getString(R.string.exit_msg_coloring));
 		
 		builder.setPositiveButton(getString(R.string.yes_msg),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				  // Yes saves with a toast, then closes. If storage is not granted, saveImage
				  // shows its prompt and closeActivity still runs; a failed write keeps the editor open.
				  if(saveImage("MakeAvatar", false) || !storageGranted) closeActivity();				
				}  });
 		
		builder.setNegativeButton(getString(R.string.no_msg),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
          	  closeActivity(); 				}  } );	
 		builder.create().show();
    }
    
    /**
     * Ignores a tap that comes under 1000 ms after the previous one, measured with
     * elapsedRealtime, which clock changes do not affect. For example, taps at 5000 and 5600 ms:
     * the second returns at once. The timestamp updates before the permission check, so a tap that
     * only shows the prompt also starts the window.
     */
    public void shareImage(){

    	long now=SystemClock.elapsedRealtime();
    	if(now-lastClickTime<1000) return;
    	lastClickTime=now; 
    	if(!storageGranted){
 	        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
 	    	builder.setMessage(getString(R.string.request_write_permission));
 	    		
	    	builder.setPositiveButton(getString(R.string.yes_msg),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(requiredPermissions,PERMISSION_REQUEST_CODE);
					}
				}  });	
	    		
	    	builder.create().show();
	    	return;
    	}
    	
     	// Set true below and cleared when the share chooser returns as request 1, so a second
     	// share cannot begin while one is open.
     	if(shareInProgress) return;
       	if(!saveImage("AvatarMaker", true)) return;
		// The authority string must match a FileProvider declared for this app; getUriForFile
		// throws IllegalArgumentException when the path or authority has no match.
		Uri imageUri = FileProvider.getUriForFile(this,
			     "bradezo.make.avatar.provider",
			     new File(savedImagePath));
		shareInProgress=true;
 		Intent shareIntent = new Intent();
 	     shareIntent.setAction(Intent.ACTION_SEND);
 	     shareIntent.setType("image/jpg");
 	     shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
 	     startActivityForResult(Intent.createChooser(shareIntent, ""),1);
    	    }

    /**
     * Returns true once the PNG is written; a failed write shows a toast and returns false.
     */
    public boolean saveImage(String prefix, boolean silent){
    	// Writes to a MakeAvatar folder under the external storage root, and mkdirs creates it
    	// when needed. The file name is the prefix plus the current milliseconds, for example
    	// prefix AvatarMaker and time 12345 give AvatarMaker12345.png, so names only repeat within
    	// the same millisecond. Without storage permission it shows a prompt that re-requests and
    	// returns false.
    	if(storageGranted){
    	  try {
    		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/MakeAvatar");
    		dir.mkdirs();
    		String name = prefix + System.currentTimeMillis();
    		savedImagePath = dir.toString() + "/" + name + ".png";
    		FileOutputStream out = new FileOutputStream(dir.toString() + "/" + name + ".png");
    		// The finally block closes the stream even when rendering or compressing throws, and
    		// the exception then reaches the catches below.
    		try {
    		renderSnapshot();
    		snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    		out.flush();
    		} finally { out.close(); }
    		if(!silent) Toast.makeText(getBaseContext(), getString(R.string.img_saved), Toast.LENGTH_SHORT).show();
    		File savedFile = new File(dir.toString() + "/" + name + ".png");
    		// Hands the new file to MediaScanner so it appears in media listings.
    		new MediaScanner(this, savedFile);
    		// The snapshot is freed after each save; showPreview and the next save render a fresh
    		// one.
    		snapshotBitmap.recycle();
    		return true;
    	  }
    	  catch (FileNotFoundException e) { e.printStackTrace(); }
    	  // A snapshot left null or recycled by a failed render cannot be compressed.
    	  catch (IOException | NullPointerException | IllegalStateException e) { e.printStackTrace(); }
    	  Toast.makeText(getBaseContext(), getString(R.string.img_not_saved), Toast.LENGTH_SHORT).show();
    	}
    	else {
 	        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
 	    	builder.setMessage(getString(R.string.request_write_permission2));
 	    		
	    	builder.setPositiveButton(getString(R.string.ok_msg),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(requiredPermissions,PERMISSION_REQUEST_CODE);
					}
				}  });	
	    		
	    	builder.create().show();
    	}
    	return false;
    }
    
    /**
     * Dispatches on request code: 1 is the share chooser, 2 the font chooser, 52 the camera and 53
     * the gallery. resultCode is not checked, so a cancelled camera or gallery pick arrives with
     * null data, and the outer NullPointerException catch absorbs it without changing pickedImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
	 try{
     switch(requestCode) 
     { 
       case 1:
    	 shareInProgress=false;
	   	 AdManager.onUserAction();
 
	   	 break;
       case 2: puzzleView.invalidate(); break;
       case 52: 
   		// ACTION_IMAGE_CAPTURE without an output location returns a small thumbnail in the "data"
   		// extra.
		// pickedImage is set before scaleBackground and invalidate run.
		pickedImage = (Bitmap) data.getExtras().get("data");
		puzzleView.scaleBackground();
		puzzleView.invalidate();
       break;
			
       case 53:
    	    try {
  			Uri uri = data.getData();
  			// Loads the full-size picture. An IOException or OutOfMemoryError skips the background
  			// update and leaves the earlier pickedImage in place.
  			pickedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
 			puzzleView.scaleBackground();
 			puzzleView.invalidate();
    		  }
   		   catch (IOException | OutOfMemoryError e) {
   			e.printStackTrace();
   		  }
       break;
    	 }
	    }
	catch(NullPointerException e){ e.printStackTrace();	 	}
    } 

    
    /**
     * Yes resets the background to black, allows color changes again and asks puzzleView to redo
     * its layout size before redrawing. No does nothing.
     */
    public void confirmErase(){
 	    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
 		builder.setMessage(getString(R.string.erase_msg));
 	   		
 		builder.setPositiveButton(getString(R.string.yes_msg),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
                  AdManager.onUserAction();            
	              backColor=Color.BLACK; colorAllowed=true;
                  puzzleView.updateLayoutSize(); puzzleView.invalidate();
			}  });	
		builder.setNegativeButton(getString(R.string.no_msg),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}  } );	
		builder.create().show();
    }
    
	   /**
	    * Renders a fresh snapshot on every call and shows it in the dialog built in onCreate;
	    * tapping the image dismisses the dialog.
	    */
	   void showPreview(){
		   		    				renderSnapshot();
   			        previewImage.setImageBitmap(snapshotBitmap);
   			        previewDialog.show();
	    }
	   
	 static Dialog previewDialog;

@SuppressLint("SourceLockedOrientationActivity") @Override 
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Keeps the editor in portrait whichever way the device turns, while still following the
	  // sensor between the two portrait directions.
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  backColor=Color.BLACK;  
	  penColor=Color.RED;
	  // Runs after super.onCreate so getResources is ready; the part id lists exist before any
	  // chooser can open.
	  loadImageLists();
	  appContext=getApplicationContext();
	  configuration = getResources().getConfiguration();
	  System.gc();
      requestWindowFeature(Window.FEATURE_NO_TITLE);
	  // renderSnapshot uses this width for the snapshot bitmap.
	  displayMetrics=ScreenUtil.getDisplayMetrics(getWindowManager());
	  
	  colorAllowed=true;
	  editMode=EditMode.font;
      
      // Built once here and reused by every showPreview call.
      previewDialog = new Dialog(this); previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  previewDialog.setContentView(R.layout.show_tip);
      previewImage=previewDialog.findViewById(R.id.Image1);
      previewImage.setOnClickListener(
    		              new OnClickListener() {
    		                  @Override
				  public void onClick(View v) {
    	                         previewDialog.dismiss();
    		                  }
				}
		      );
      refreshTimer  = new Timer();

      // polls for a pending font choice twice a second
      refreshTimer.schedule(new TimerTask() {
		@Override
		public void run() {
			postFontChooser();
		}
      }, 0, 500);
	  // Must come before initViews, because initAds inside it passes hostActivity to AdManager.
	  hostActivity=this;
	  initViews();
	  
	  // Starts at style 1, width 5, which matches case 1 of the modeButton cycle. strokePaint is
	  // static in PuzzleView, so this sets the width for all drawing.
	  penWidth=5;
	  PuzzleView.strokePaint.setStrokeWidth(penWidth); penStyle=1;
	  
      // Scaled to newButton's own layout width and height, which can differ from iconSize.
      ViewGroup.LayoutParams params=newButton.getLayoutParams();  
      Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.mc);
      newButtonBitmap=Bitmap.createScaledBitmap(b, params.width, params.height, true);
      // Runs last, once puzzleView has been bound in initViews.
      puzzleView.updateLayoutSize();
	 }	
	   
      /**
       * Clears puzzleView's items and recycles its bitmaps and layerBitmap, nulling layerBitmap,
       * then sets exiting before finishing. Any later draw of those bitmaps would meet recycled
       * bitmaps.
       */
      public void closeActivity(){
    	 if(puzzleView!=null) { puzzleView.items.clear(); puzzleView.recycleBitmaps();
         if(puzzleView.layerBitmap!=null) {puzzleView.layerBitmap.recycle(); puzzleView.layerBitmap=null; } 
    	}
    	 exiting=true;
         super.finish();	    	  
       }

  @Override
  public void onDestroy() { 
	  if (adView!= null) {
	    adView.destroy();
	  }
	  super.onDestroy();
	  // Cancelling stops further ticks from posting the font check onto a destroyed activity.
	  if(refreshTimer!=null) refreshTimer.cancel();
	}
	   
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the back key, so the activity stays until confirmExit closes it.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { confirmExit(); return true; }
	    
	    return super.onKeyDown(keyCode, event);
	  }

	@Override
	public void onPause() {
	  // Forwards pause and resume to the banner so it stops and restarts its work along with the
	  // activity.
	  if (adView != null) {
		  adView.pause();
	  }
	  super.onPause();
	}

	@Override
	public void onResume() {
	  super.onResume();
	  if (adView!= null) {
		  adView.resume();
	  }
	}
	
	 /**
	  * Per instance, so the one-second share window starts at zero in each new activity.
	  */
	 private long lastClickTime = 0;

	boolean shareInProgress=false;
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	} 
	
	
	/**
	 * Assigned in initViews. The static helpers here, such as renderSnapshot and showTextDialog,
	 * use it and need it bound first.
	 */
	static PuzzleView puzzleView;
	/**
	 * Takes 5, 10 or 20 through the modeButton cycle and is copied into PuzzleView.strokePaint
	 * each time.
	 */
	int penWidth=5;	

	/**
	 * For each prefix it probes "prefix1", "prefix2" and so on until getIdentifier returns 0, so
	 * the numbering must run without gaps from 1; a gap ends the list. Since k++ sits inside the
	 * lookup name, k is already one ahead afterwards, hence k-1 for the "_pr" name. For example,
	 * with hair1 to hair7 present and hair8 missing, hairIds gets 7 entries.
	 */
	private void loadImageLists(){	  	
		  avatarIds=new ArrayList<Integer>(); avatarPressedIds=new ArrayList<Integer>(); 
		  int k=1;
		  for(;;){
		  int t= getResources().getIdentifier("avatar" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  avatarIds.add(t); avatarPressedIds.add(getResources().getIdentifier("avatar"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }
		  
		  hairIds=new ArrayList<Integer>(); hairPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("hair" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  hairIds.add(t); hairPressedIds.add(getResources().getIdentifier("hair"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  eyeIds=new ArrayList<Integer>(); eyePressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("eye" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  eyeIds.add(t); eyePressedIds.add(getResources().getIdentifier("eye"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  mouthIds=new ArrayList<Integer>(); mouthPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("mouth" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  mouthIds.add(t); mouthPressedIds.add(getResources().getIdentifier("mouth"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  noseIds=new ArrayList<Integer>(); nosePressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("nose" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  noseIds.add(t); nosePressedIds.add(getResources().getIdentifier("nose"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  eyebrowIds=new ArrayList<Integer>(); eyebrowPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("eyebrow" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  eyebrowIds.add(t); eyebrowPressedIds.add(getResources().getIdentifier("eyebrow"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  beardIds=new ArrayList<Integer>(); beardPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("beard" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  beardIds.add(t); beardPressedIds.add(getResources().getIdentifier("beard"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  earIds=new ArrayList<Integer>(); earPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("ear" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  earIds.add(t); earPressedIds.add(getResources().getIdentifier("ear"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  glassIds=new ArrayList<Integer>(); glassPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("glass" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  glassIds.add(t); glassPressedIds.add(getResources().getIdentifier("glass"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  hatIds=new ArrayList<Integer>(); hatPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("hat" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  hatIds.add(t); hatPressedIds.add(getResources().getIdentifier("hat"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }

		  otherIds=new ArrayList<Integer>(); otherPressedIds=new ArrayList<Integer>(); 
		  k=1;
		  for(;;){
		  int t= getResources().getIdentifier("other" + k++, "drawable",  "bradezo.make.avatar");
		  if(t==0) break;
		  otherIds.add(t); otherPressedIds.add(getResources().getIdentifier("other"+(k-1)+"_pr", "drawable",  "bradezo.make.avatar"));
		  }
}
	  
	  /**
	   * Builds a bitmap of screen width by puzzleView.canvasHeight at ARGB_8888, 4 bytes per
	   * pixel, so 1080 by 1500 takes about 6.5 MB, and draws the items into it. On
	   * OutOfMemoryError or NullPointerException, snapshotBitmap keeps its previous value.
	   */
	  static void  renderSnapshot() {
			 try{ 
				
				snapshotBitmap = Bitmap.createBitmap(  displayMetrics.widthPixels, puzzleView.canvasHeight,  Bitmap.Config.ARGB_8888);
				Canvas	canvas = new Canvas(snapshotBitmap);
				puzzleView.drawItems(canvas, false);
	     }
			 catch(OutOfMemoryError e){ e.printStackTrace(); System.gc(); }
			 catch(NullPointerException f){ f.printStackTrace(); System.gc(); }
		 }

	  /**
	   * A value of 1 means a font chooser is wanted; fontChooserTask starts it and resets the flag
	   * to 0.
	   */
	  public static int pendingFontPick;
	
	  /**
	   * Set by closeActivity just before finishing.
	   */
	  public static boolean exiting=false;
	  
	/**
	 * The picker always opens on backColor, even when choosing a pen color. onOk sends the result
	 * to backColor in bcolor mode and to penColor otherwise, and both callbacks re-enable the
	 * toolbar that the caller disabled.
	 */
	public void openColorPicker() {
	  new AmbilWarnaDialog(this, backColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			  @Override
			  public void onCancel(AmbilWarnaDialog dialog) { enableButtons(); }

			  @Override
			  public void onOk(AmbilWarnaDialog dialog, int color) {
				  if(editMode==EditMode.bcolor)	backColor=color; 
				  else { penColor=color; colorSwatchButton.setBackgroundColor(penColor); }
				  puzzleView.invalidate(); enableButtons();
			  }			 
		  }).show();
	}

	/**
	 * Tracks the width step so the next modeButton tap knows which width follows.
	 */
	public static int penStyle; // pencil width step, 1 to 3

	
	/**
	 * A thrown exception or a banner height of -1 finishes the activity, so initViews relies on
	 * this call leaving bannerHeight set.
	 */
	private void initAds() {
		try {
		   adView=new AdView(this);
		   bannerHeight=AdManager.initBanner(adView, getResources(), hostActivity, R.layout.puzzle_layout_admob, R.id.ad_view_container, AdManager.bannerAdUnitId);
		   if(bannerHeight==-1) finish();
		} catch (Exception e) {
		   finish();
		}
		   }
}
