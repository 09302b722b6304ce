// Small working replacement for the AmbilWarna colour picker (not served by any registry here),
// written from its callers: a dialog with a colour preview and hue, saturation and brightness
// sliders that starts at the given colour.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog
{
	public interface OnAmbilWarnaListener
	{
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private final View preview;
	// hue in degrees, saturation and brightness from 0 to 1
	private final float[] hsv = new float[3];

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener)
	{
		Color.colorToHSV(color, hsv);
		preview = new View(context);
		preview.setBackgroundColor(color);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, Math.round(48 * context.getResources().getDisplayMetrics().density));
		layout.addView(slider(context, 0, 360));
		layout.addView(slider(context, 1, 100));
		layout.addView(slider(context, 2, 100));

		dialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which) { listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(hsv)); }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which) { listener.onCancel(AmbilWarnaDialog.this); }
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface d) { listener.onCancel(AmbilWarnaDialog.this); }
				})
				.create();
	}

	/**
	 * A slider for one HSV channel; hue runs over 0..360 degrees, the others over 0..max hundredths.
	 */
	private SeekBar slider(Context context, final int channel, final int max)
	{
		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		bar.setProgress(Math.round(channel == 0 ? hsv[0] : hsv[channel] * max));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				hsv[channel] = channel == 0 ? progress : progress / (float) max;
				preview.setBackgroundColor(Color.HSVToColor(hsv));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
		return bar;
	}

	public void show()
	{
		dialog.show();
	}
}
