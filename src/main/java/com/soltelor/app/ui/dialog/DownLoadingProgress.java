/*
 * A dialog with no title bar that shows download progress from the byte counts downloadsize and
 * maxsize in a YokaModel. Call setYm before show; show writes the first progress text, and
 * updateProgress refreshes it. updateProgress marks the download complete once the rounded-down
 * percentage is exactly 100.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.yoka.YokaModel;

public class DownLoadingProgress extends Dialog{
	private YokaModel ym=null;
	private TextView tvProgress=null;
	private TextView tvLoadingStatus=null;
    public DownLoadingProgress(Context context) {  
        super(context);
    }
    
    public void setYm(YokaModel ym) {
		this.ym = ym;
	}
    
    
     @Override  
     protected void onCreate(Bundle savedInstanceState) {  
    	 super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 super.onCreate(savedInstanceState);
         setContentView(R.layout.dialog_downloading);   
         tvProgress=(TextView)findViewById(R.id.tv_downloading_progress);
         tvLoadingStatus=(TextView)findViewById(R.id.tv_loading_status);
     }
     
     @Override
    public void show() {
    	 // super.show runs onCreate on first display, so the text views exist before setText
    	 // below.
    	 super.show();
    	 if(ym!=null){
    		 int total=ym.maxsize;
        	 int current=ym.downloadsize;
        	 // A zero maxsize is replaced by 100 so the float division gives a finite percentage,
        	 // not NaN or Infinity.
        	 if(total==0){
        		 total=100;
        	 }
    		 float totalSize=total;
    		 float currentSize=current;
    		 // Bytes become whole MB by integer division and the percentage is truncated: 52428800
    		 // of 104857600 shows 已下载50MB/100MB(50%).
    		 int percent=(int)((currentSize/totalSize)*100);
    		 tvProgress.setText("已下载"+(current/1024/1024)+"MB/"+(total/1024/1024)+"MB("+percent+"%)");
    	 }
    }
     
     public void updateProgress(){
    	if(ym!=null){
   		 	int total=ym.maxsize;
       	 	int current=ym.downloadsize;
       	 	if(total==0){
       		 total=100;
       	 	}
       	 	float totalSize=total;
       	 	float currentSize=current;
       	 	int percent=(int)((currentSize/totalSize)*100);
       	 	// Because of truncation, 99.9% still counts as in progress; only an exact 100 switches
       	 	// both texts to the completed message.
       	 	if(100==percent){
       		 tvProgress.setText("下载完成!"+(current/1024/1024)+"MB/"+(total/1024/1024)+"MB("+percent+"%)");
       		 tvLoadingStatus.setText("下载完成!");
       	 	}else{
       	 		tvProgress.setText("已下载"+(current/1024/1024)+"MB/"+(total/1024/1024)+"MB("+percent+"%)");
       	 	}
    	 }
     }
     
}
