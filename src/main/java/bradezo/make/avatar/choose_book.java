/*
 * Shows a grid of part images for the category held in Main.partKind and applies the tapped one to
 * Main.puzzleView. ImageAdapter picks the pressed-image id list for that category for both the
 * count and the images, so the switches in getCount and getView must name the same lists. A tap
 * passes the grid position to loadItemImage, re-enables Main's buttons, redraws the view and
 * closes the activity. onDestroy re-enables the buttons again, which also covers leaving without a
 * pick.
 */
package bradezo.make.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.framework_library.ScreenUtil;

@SuppressLint("SourceLockedOrientationActivity")
public class choose_book extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//---Kill screen and title bar--------------------------------------------------
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		requestWindowFeature(   Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );
		//---Kill screen and title bar--------------------------------------------------

      setContentView(R.layout.choose_book);

      GridView gridview = findViewById(R.id.gridview);
      gridview.setAdapter(new ImageAdapter(this));

      gridview.setOnItemClickListener
      (
    		  new AdapterView.OnItemClickListener()
              {
                  public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                  {
           			  // The position indexes the same category list that the adapter showed.
           			  Main.puzzleView.loadItemImage( position );

					  Main.enableButtons();

					  Main.puzzleView.invalidate();

             			finish();
                  }
              }
      );

    }

	public class ImageAdapter extends BaseAdapter
    {
        private final Context context;

      	public ImageAdapter(Context context)
          {
              this.context = context;
          }

          public int getCount()
          {
        	  int len = 0;
        	  // Switching on a null partKind, or calling size on a null list, throws a
        	  // NullPointerException. It is swallowed here, so the count stays 0 and the grid is
        	  // empty.
        	  try
        	  {
        		  switch ( Main.partKind )
        	  	  {
        		  	  case AVATAR: 		len = Main.avatarPressedIds.size(); break;
        		  	  case HAIR: 		len = Main.hairPressedIds.size(); break;
        		  	  case EYE: 		len = Main.eyePressedIds.size(); break;
              		  case MOUTH: 		len = Main.mouthPressedIds.size(); break;
              		  case NOSE: 		len = Main.nosePressedIds.size(); break;
              		  case EYEBROW: 	len = Main.eyebrowPressedIds.size(); break;
              		  case BEARD: 		len = Main.beardPressedIds.size(); break;
              		  case EAR: 		len = Main.earPressedIds.size(); break;
              		  case GLASS: 		len = Main.glassPressedIds.size(); break;
              		  case HAT: 		len = Main.hatPressedIds.size(); break;
              		  case OTHER: 		len = Main.otherPressedIds.size(); break;

					  // Categories without a case also give zero cells.
					  default: break;
        	  	  }
        	  }
        	  catch (NullPointerException e) {}
              return len;
          }

          /**
           * Both item and id are just the position; the click handler uses the position directly.
           */
          public Object getItem(int position)
          { return position; }

          public long getItemId(int position)
          { return position; }

          public View getView(int position, View convertView, ViewGroup parent)
          {
              ImageView imageView;
              // Each cell is a square one quarter of the screen width; for example, 1080 px gives
              // 270 px cells.
              int size = ScreenUtil.getDisplayMetrics( getWindowManager()).widthPixels / 4;
              // Size, stretch scaling and padding are set only on new views; recycled views keep
              // them, so only the image is set below.
              if (convertView == null)
              {
                  imageView = new ImageView(context);
                  imageView.setLayoutParams(new AbsListView.LayoutParams( size , size ));
                  imageView.setScaleType( ImageView.ScaleType.FIT_XY);
                  imageView.setPadding(2, 2, 2, 2);
              }
              else imageView = (ImageView) convertView;

        	  // There is no null guard here, because getView runs only for positions below
        	  // getCount, and a null list already gave 0 cells.
        	  switch ( Main.partKind )
      	  	  {
      	  	  	  case AVATAR: 	imageView.setImageResource(Main.avatarPressedIds.get(position)); break;
				  case HAIR:		imageView.setImageResource(Main.hairPressedIds.get(position)); break;
				  case EYE:			imageView.setImageResource(Main.eyePressedIds.get(position)); break;
        		  case MOUTH: 		imageView.setImageResource(Main.mouthPressedIds.get(position)); break;
        		  case NOSE:		imageView.setImageResource(Main.nosePressedIds.get(position)); break;
        		  case EYEBROW:		imageView.setImageResource(Main.eyebrowPressedIds.get(position)); break;
        		  case BEARD:		imageView.setImageResource(Main.beardPressedIds.get(position)); break;
        		  case EAR: 		imageView.setImageResource(Main.earPressedIds.get(position)); break;
        		  case GLASS:		imageView.setImageResource(Main.glassPressedIds.get(position)); break;
        		  case HAT:			imageView.setImageResource(Main.hatPressedIds.get(position)); break;
        		  case OTHER:		imageView.setImageResource(Main.otherPressedIds.get(position)); break;

				  default: break;
      	  	  }

              return imageView;
          }

      }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Runs whether or not a cell was picked. An IllegalArgumentException from that call is
		// ignored.
		try { Main.enableButtons(); } catch (IllegalArgumentException e) {}
	}
}
