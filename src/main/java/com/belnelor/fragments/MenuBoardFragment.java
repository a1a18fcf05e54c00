package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.SingleImagePickerActivity;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lets the user attach one picture from the gallery or camera, add text, choose whether it appears
 * on the menu board and the about page, and upload it as a multipart request.
 */
public class MenuBoardFragment extends NapaBaseFragment implements View.OnClickListener{

	/**
	 * These request codes tell the two picker results apart in onActivityResult.
	 */
	private static final int ACTION_REQUEST_GALLERY = 99;
    private static final int ACTION_REQUEST_CAMERA = 100;
    private static final int MAX_IMAGE_WIDTH = 1000;
    private static final int MAX_IMAGE_HEIGHT = 1000;
	private File mGalleryFolder;
	private String cameraImageFilePath;
	private String pendingCameraFilePath;
	ProgressDialog dialog;
	
	ImageView ivThumb;
	CheckBox cbMenuBoard,cbAbout;
	
	Button btnGallery,btnCamera,btnCancel,btnDone;
	
	EditText etText;
	
	@Override
	public void initViews(View v) {
		super.initViews(v);
	
		
		
		ivThumb=(ImageView)v.findViewById(R.id.thumb);
		
		
		cbMenuBoard=(CheckBox)v.findViewById(R.id.cb_menu_board);
		cbAbout=(CheckBox)v.findViewById(R.id.cb_aboutus_page);
		// Both destinations start out selected.
		cbMenuBoard.setChecked(true);
		cbAbout.setChecked(true);
		etText=(EditText)v.findViewById(R.id.et_text);
		
		btnGallery=(Button)v.findViewById(R.id.btn_gallery);
		btnCamera=(Button)v.findViewById(R.id.btn_camera);
		btnCancel=(Button)v.findViewById(R.id.btn_cancel);
		btnDone=(Button)v.findViewById(R.id.btn_done);
		
		btnGallery.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gallery:
			pickFromGallery();
			break;
        case R.id.btn_camera:
        	pickFromCamera();
			break;
        case R.id.btn_cancel:
        	execCancel();
			break;
        case R.id.btn_done:
        	execUpload();
			break;
	
		default:
			break;
		}
	}
	
	 private void pickFromGallery() {
	        // This flag is cleared before each picker launch, gallery and camera alike.
	        HomeActivity.reLoadUserInfo = false;
			Intent i = new Intent (getActivity(), SingleImagePickerActivity.class);
			startActivityForResult(i, ACTION_REQUEST_GALLERY);
	    }

	    private void pickFromCamera() {
	        HomeActivity.reLoadUserInfo = false;
	        Intent i = new Intent(getActivity(), TakePictureActivity.class);
	        try {
	            // createImageFile also stores the new path, which becomes the path that
	            // execUpload sends once the camera returns a result. On IOException no activity is started.
	            String imageName = createImageFile();
	            File imageFile = new File(imageName);
	            String imageFilePath = imageFile.getAbsolutePath();
	            i.putExtra("file_path", imageFilePath);
	            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivityForResult(i, ACTION_REQUEST_CAMERA);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	    }
	    
	    @SuppressLint("SimpleDateFormat")
	    private String createImageFile() throws IOException {
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        String imageFileName = "JPEG_" + timeStamp + "_";
	        // createTempFile adds generated characters between prefix and suffix, so two shots in
	        // the same second still get distinct names. A null directory means the system
	        // temporary directory.
	        File image = File.createTempFile(imageFileName, ".jpeg", mGalleryFolder);
	        image.createNewFile();
	        pendingCameraFilePath=image.getAbsolutePath();
	        return pendingCameraFilePath;
	    }
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        if (resultCode == Activity.RESULT_OK) {
	            switch (requestCode) {
	            case ACTION_REQUEST_GALLERY:
	                // Each returned path is shown and compressed in turn. The compressed copy's
	                // path replaces cameraImageFilePath, so only the last one is uploaded.
	                ArrayList<String> filePaths = data.getStringArrayListExtra("urls");
	                for(String path : filePaths){
	                    ImageLoader.getInstance().displayImage("file:///"+path, ivThumb);
	                    // Compression is bounded by MAX_IMAGE_WIDTH and MAX_IMAGE_HEIGHT, 1000
	                    // pixels each.
	                    cameraImageFilePath=MediaUtils.compressBitmapFileMenuBoard(getActivity(), path, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
	                }
	                break;
	            case ACTION_REQUEST_CAMERA:
	                cameraImageFilePath = pendingCameraFilePath;
	                if(cameraImageFilePath == null){
	                    Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
	                }
	                if (cameraImageFilePath != null) {
	                	ImageLoader.getInstance().displayImage("file:///"+cameraImageFilePath, ivThumb);
	                }
	                break;
	            }
	        }
	    }
	    
	   private void execUpload()
	   {
		   // Uploading needs a non-empty path from either picker.
		   if(cameraImageFilePath!=null&&cameraImageFilePath.length()>0){
			   submitDataToServer();
		   }else{
			   Toast.makeText(getActivity(), "Please add image.", Toast.LENGTH_SHORT).show();
		   }	   
	   }
	   
	   private void submitDataToServer(){
		   dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		   String Url="https://www.service-backend.example/webservice/pictures/post/";
		   HttpsAsyncTask task=new HttpsAsyncTask(getActivity(),Url,HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART,new Baseparser(),mListener);
		   task.addFile("upload", cameraImageFilePath);
		   task.addParam("text", etText.getText().toString());
		   // Each checkbox is sent as "1" or "0".
		   if(cbMenuBoard.isChecked()){
			   task.addParam("menu_board", "1");
		   }
		   else{
			   task.addParam("menu_board", "0");   
		   }
		   if(cbAbout.isChecked()){
			   task.addParam("about_us", "1");
		   }else{
			   task.addParam("about_us", "0");
		   }
		   
		   task.execute();
	   }
	   
	   AsyncTaskListener mListener=new AsyncTaskListener() {
		   public void onComplete(TaskResult result) {
			   dialog.dismiss();
			   // Success closes this screen. Failure keeps it open so the user can retry.
			   if(result.isSuccess()){
				   Toast.makeText(getActivity(), "Successfully added.", Toast.LENGTH_SHORT).show();
				   getFragmentHelper().onBack();
			   }else{
				   Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			   }
		   }
	    };
	    
	    private void execCancel(){
	    	getFragmentHelper().onBack();
	    	    }
	    
	      
	@Override
	public int getLayoutId() {
		return R.layout.fragment_menu_board;
	}

}
