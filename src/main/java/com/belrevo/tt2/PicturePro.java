/*
 * Shows the photo whose path arrives in the "fph" extra in a CropImageView for cropping. goOk
 * passes the cropped bitmap to the TuInterface held in MySingleton and closes, while back and
 * goCal close without calling back.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.belrevo.tt2.pz.CropImageView;

public class PicturePro  extends Activity {
	private CropImageView cropImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picturepro);
		Bitmap bmp = BitmapFactory.decodeFile(this.getIntent().getStringExtra("fph"));
        cropImageView = this.findViewById(R.id.cropImageView);  
        cropImageView.setImageBitmap(bmp);
	}
	
	public void back(View v){
		finish();
	}
	
	public void goOk(View v){
		Bitmap cropBitMap  = cropImageView.getCroppedImage();
		cropImageView.setImageBitmap(cropBitMap);
		// Depends on the caller having stored a TuInterface in the singleton before starting this
		// screen.
		MySingleton.getInstance().tuInterface.positiveListener(cropBitMap);
        finish();
	}

	public void goCal(View v){
		finish();
	}
	
	public interface TuInterface{
		public void positiveListener(Bitmap toBitMap);
	}
}
