/*
 * Lists the fonts from FontLoader.loadFonts, a map from font file path to display name, in a grid
 * with each name drawn in its own typeface. A tap applies the chosen font to the selected sticker.
 * The map is split into parallel path and name lists in one pass, so index i in both refers to the
 * same font. A tap loads the typeface from its path, stores it on Main.puzzleView and its selected
 * sticker, sets result code 2 and finishes.
 */
package bradezo.make.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.bradezo.dresspack.FontLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class choose_font extends Activity
{
	private List<String> fontPaths;
	private List<String> fontNames;

	@SuppressLint("SourceLockedOrientationActivity")
	public void onCreate(Bundle savedInstanceState)
	{
		//---Kill screen and title bar--------------------------------------------------
		super.onCreate( savedInstanceState );
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		requestWindowFeature(   Window.FEATURE_NO_TITLE ); // screen and title bar
		getWindow().setFlags(   WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );
		//---Kill screen and title bar--------------------------------------------------

		HashMap<String , String> fonts = FontLoader.loadFonts();
		fontPaths = new ArrayList<>();
		fontNames = new ArrayList<>();
		// The grid order follows the map's iteration order; both lists are filled in that one
		// order, so they stay aligned.
		for ( String key : fonts.keySet() )
		{
			 fontPaths.add( key );
			 fontNames.add( fonts.get( key ));
		}

		setContentView( R.layout.choose_font );

		GridView gridView = findViewById( R.id.gridview );
		gridView.setAdapter( new FontAdapter( this ) );

		gridView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			public void onItemClick( AdapterView< ? > parent , View v , int position , long id )
			{
				Main.puzzleView.typeface = Typeface.createFromFile( fontPaths.get( position ) );
				// selected is used directly, so a sticker must already be selected when this
				// screen is opened.
				Main.puzzleView.selected.setTypeface( Main.puzzleView.typeface );

				// Result code 2 with an empty intent marks a finished pick; backing out sets no
				// result here.
				setResult( 2 , new Intent() );

				finish();
			}
		} );
	}

	public class FontAdapter extends BaseAdapter
	{
		private final Context context;

		public FontAdapter( Context context )
		{
			this.context = context;
		}

		public int getCount()
		{
			return fontNames.size();
		}

		public Object getItem( int position )
		{
			return fontNames.get( position );
		}

		public long getItemId( int position )
		{
			return position;
		}

		public View getView( int position , View convertView , ViewGroup parent )
		{
			View view = convertView;

			if ( view == null )
			{
				LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				// A platform single-choice row, whose text view has the id android.R.id.text1.
				view = inflater.inflate( android.R.layout.select_dialog_singlechoice , parent , false );
			}

			if ( view != null )
			{
				CheckedTextView textView = view.findViewById( android.R.id.text1 );
				// The typeface is loaded from its file on every bind, including for recycled rows.
				textView.setTypeface( Typeface.createFromFile( fontPaths.get( position ) ) );
				textView.setTextColor( Color.WHITE );
				textView.setText( fontNames.get( position ) );
			}

			return view;
		}
	}
}
