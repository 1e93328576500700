/*
 * Lets the user caption the application's snapshot and save it. Save shows a progress dialog the
 * user cannot cancel and starts a worker thread that calls doWork. doWork draws the captions onto
 * a copy of the snapshot, writes a JPEG and connects a MediaScannerConnection; refreshPhoto and
 * showSavedPhoto then handle the connected scanner and the finished scan. A failed write comes
 * back to the UI thread through the handler. The static methods give the helper listeners access
 * to the private state.
 */
package com.beltanex.wikitudepremium.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CaptionDialogCancelListener;
import unnamed.LolcatCaptionDialogListener;
import unnamed.LolcatWorkerThread;
import unnamed.PhotoHost;
import unnamed.SaveDialogCancelListener;
import unnamed.SaveDialogShareListener;
import unnamed.SaveDialogViewListener;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;

/**
 * Shows the snapshot taken in the camera view (the application's snapshot), lets the user
 * put a caption at its top and bottom, and saves it as a JPEG in the device's pictures folder.
 */
public class WikitudeLolcatActivity extends Activity implements View.OnClickListener, Runnable {

	private static final String TAG = "LolcatActivity";

	private static final int DIALOG_CAPTION = 1;
	private static final int DIALOG_SAVE_SUCCEEDED = 2;

	/**
	 * The activity is built on the UI thread, so the handler belongs to it; runnables posted from
	 * the worker thread therefore run there.
	 */
	private final Handler handler = new Handler();

	private WikitudeLolcatView lolcatView;
	private Button captionButton;
	/**
	 * Stays null until the caption dialog is first created. The dialog is then cached, so its
	 * fields keep their text between openings.
	 */
	private View captionDialogView;
	private ProgressDialog saveProgressDialog;
	private MediaScannerConnection scannerConnection;
	private String savedImagePath;
	private Uri savedImageUri;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lolcat_activity);

		lolcatView = (WikitudeLolcatView) findViewById(R.id.main_image);
		lolcatView.setImageBitmap(((WikitudeApplication) getApplication()).getSnapshot());

		captionButton = (Button) findViewById(R.id.caption_button);
		captionButton.setOnClickListener(this);
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.clear_caption_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caption_button:
			showDialog(DIALOG_CAPTION);
			break;
		case R.id.save_button:
			// The arguments make the dialog indeterminate and not cancelable, so it stays up until
			// run or showSavedPhoto dismisses it.
			saveProgressDialog = ProgressDialog.show(this, null, getString(R.string.lolcat_saving), true, false);
			new LolcatWorkerThread(this).start();
			break;
		case R.id.clear_caption_button:
			// The dialog fields are cleared as well, or reopening the cached dialog would bring
			// the old captions back.
			if (captionDialogView != null) {
				((EditText) captionDialogView.findViewById(R.id.top_edittext)).setText("");
				((EditText) captionDialogView.findViewById(R.id.bottom_edittext)).setText("");
			}
			setCaptions("", "");
			break;
		}
	}

	/** Posted by doWork when the picture could not be written. */
	public void run() {
		// Reached through the handler, so it runs on the UI thread, where dialogs and toasts must
		// be touched.
		saveProgressDialog.dismiss();
		Toast.makeText(this, R.string.lolcat_save_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CAPTION:
			// Inflated without a parent because AlertDialog places it. The view is kept so that
			// confirmCaption and the clear button can read and reset its fields.
			captionDialogView = LayoutInflater.from(this).inflate(R.layout.lolcat_caption_dialog, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.lolcat_caption_dialog_title)
				.setView(captionDialogView)
				.setPositiveButton(R.string.lolcat_caption_dialog_ok, new LolcatCaptionDialogListener(this))
				.setNegativeButton(R.string.lolcat_caption_dialog_cancel, new CaptionDialogCancelListener(this))
				.create();
			break;
		case DIALOG_SAVE_SUCCEEDED:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.lolcat_save_succeeded_dialog_title)
				.setMessage(getString(R.string.lolcat_save_succeeded_dialog_body_format, savedImagePath))
				.setPositiveButton(R.string.lolcat_save_succeeded_dialog_view, new SaveDialogViewListener(this))
				.setNeutralButton(R.string.lolcat_save_succeeded_dialog_share, new SaveDialogShareListener(this))
				.setNegativeButton(R.string.lolcat_save_succeeded_dialog_cancel, new SaveDialogCancelListener(this))
				.create();
			break;
		}
		return dialog;
	}

	private void setCaptions(String top, String bottom) {
		lolcatView.setCaptions(top, bottom);
		// The button takes the change label when either caption is non-empty and the add label
		// when both are empty; for example, top "" and bottom "HI" gives the change label.
		if (top.length() > 0 || bottom.length() > 0) {
			captionButton.setText(R.string.lolcat_change_captions);
		} else {
			captionButton.setText(R.string.lolcat_add_captions);
		}
	}

	/** OK in the caption dialog: puts the two texts of the dialog on the picture. */
	public static void confirmCaption(WikitudeLolcatActivity activity) {
		// Needs captionDialogView, which exists only once the caption dialog has been created.
		String top = ((EditText) activity.captionDialogView.findViewById(R.id.top_edittext)).getText().toString();
		String bottom = ((EditText) activity.captionDialogView.findViewById(R.id.bottom_edittext)).getText().toString();
		activity.setCaptions(top, bottom);
	}

	public static Handler getHandler(WikitudeLolcatActivity activity) {
		return activity.handler;
	}

	/**
	 * Runs on the worker thread: writes the picture with its captions as a JPEG under the
	 * pictures folder, then has the media scanner add it (PhotoHost carries on from there).
	 */
	public static void doWork(WikitudeLolcatActivity activity) {
		// The snapshot is copied into a mutable ARGB_8888 bitmap because a Canvas can only draw
		// into a mutable bitmap; the image on screen is left untouched.
		Bitmap picture = ((WikitudeApplication) activity.getApplication()).getSnapshot()
				.copy(Bitmap.Config.ARGB_8888, true);
		// The captions are drawn at the picture's full pixel size, not at the size shown on
		// screen.
		activity.lolcatView.drawCaptions(new Canvas(picture), picture.getWidth(), picture.getHeight());

		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		directory.mkdirs();
		// The name has one-second resolution, so two saves within the same second get the same
		// file name.
		File file = new File(directory,
				new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg");

		boolean saved = false;
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality is 90 on a 0 to 100 scale. compress returns false, rather than throwing,
			// when encoding fails, which leaves saved false.
			saved = picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Saving " + file + " failed", e);
		}
		// Only the copy is recycled, after compress has finished with it.
		picture.recycle();

		if (!saved) {
			// The activity itself is the Runnable, so its run reports the failure on the UI
			// thread.
			activity.handler.post(activity);
			return;
		}

		// Stored before connecting, because refreshPhoto scans this path.
		activity.savedImagePath = file.getAbsolutePath();
		activity.scannerConnection = new MediaScannerConnection(activity, new PhotoHost(activity));
		activity.scannerConnection.connect();
	}

	/** The media scanner is connected: scan the saved picture. */
	public static void refreshPhoto(WikitudeLolcatActivity activity) {
		activity.saveProgressDialog.setMessage(activity.getString(R.string.lolcat_scanning));
		activity.scannerConnection.scanFile(activity.savedImagePath, "image/jpeg");
	}

	/** The scan of the saved picture is done: offer to view or share it. */
	public static void showSavedPhoto(WikitudeLolcatActivity activity, String path, Uri uri) {
		// The connection is needed only for this one scan.
		activity.scannerConnection.disconnect();
		activity.saveProgressDialog.dismiss();
		// A null uri means the scan did not add the file to the media store.
		if (uri == null) {
			Toast.makeText(activity, R.string.lolcat_scan_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		activity.savedImagePath = path;
		activity.savedImageUri = uri;
		// The message holds the path, so the dialog is built anew for each picture.
		activity.removeDialog(DIALOG_SAVE_SUCCEEDED);
		activity.showDialog(DIALOG_SAVE_SUCCEEDED);
	}

	public static void viewImage(WikitudeLolcatActivity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(activity.savedImageUri, "image/jpeg");
		activity.startActivity(intent);
	}

	public static void shareImage(WikitudeLolcatActivity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, activity.savedImageUri);
		try {
			// A chooser lists the apps that can take a JPEG stream; if none exists, the exception
			// is turned into a toast.
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.lolcat_sendImage_label)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.lolcat_share_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
