/*
 * Builds a grid of recommended cover items for one page of a RecommendInfo list, each item a
 * picture beside its title. initView lays out count/2 rows of one or two items, works out each
 * item's index in the cover list from the page sequence, and starts one LoadImageTask per item.
 * The task checks ImageLoader's memory cache, then a file in the recommend directory, downloads
 * that file when it is absent, and falls back to a bundled default picture. The result is set on
 * the item's ImageView on the UI thread. Touching an item sends its index and vid to the handler
 * passed to the constructor.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.report.UserEventReport;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import pi.android.FileSystem;
import pi.android.IOUtil;

public class ShowView extends FrameLayout {
	private RecommendInfo mRecommendInfo;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Message.what codes for the handler: RECOMMAND_CLICK carries a vid in obj, GETRECOMMANDVID
	 * carries the view id in arg1 and its vid in obj.
	 */
	private static final int RECOMMAND_CLICK = 10;
	private static final int GETRECOMMANDVID = 11;
	/**
	 * When true a page holds six items, otherwise four; it must be set before initView runs, as
	 * the constructor does.
	 */
	private boolean mIsnew = false;

	public ShowView(Context context,RecommendInfo recommendInfo,int sequence,UIControllerListener controllerListener,Handler handler, boolean isnew){
		super(context);
		mContext = context;
		mHandler = handler;
		mIsnew = isnew;
		// initView reads mContext and mIsnew, so it has to run after they are assigned.
		initView(recommendInfo,sequence);
	}
	OnClickListener recommandClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String vid = mRecommendInfo.getCoverItemsList().get(v.getId()).getVid();
			Message msg = new Message();
			msg.what = RECOMMAND_CLICK;
			msg.obj = vid;
			mHandler.sendMessage(msg);
			UserEventReport.reportUserEvent("finish_recommend_click","vid",mRecommendInfo.getRequestVid(),"rlist",
					mRecommendInfo.getCoverItemsList().get(v.getId()).getAlginfo(),"rtype",mRecommendInfo.getRtype());
		}

	};

	/**
	 * Acts only when the view id is at most 24 and a handler exists; returning false leaves the
	 * touch unconsumed, so the view still gets its normal touch handling.
	 */
	View.OnTouchListener recommendTouchLis = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() <= 24){
				if(mHandler != null) {
					Message msg = new Message();
					msg.what = GETRECOMMANDVID;
					msg.arg1 = v.getId();
					msg.obj = mRecommendInfo.getCoverItemsList().get(v.getId()).getVid();
					mHandler.sendMessage(msg);
				}
			}
			return false;
		}
		
	};
	private void initView(RecommendInfo recommendInfo,int sequence){
		mRecommendInfo = recommendInfo;
		LinearLayout showLayout = new LinearLayout(mContext);
		showLayout.setOrientation(LinearLayout.VERTICAL);
		// count is the number of items per page and count/2 the number of rows; screen is the
		// number of items per row, one when Utils.getScreenOrientation returns 1 and two
		// otherwise.
		int count = mIsnew ? 6 : 4;
		int screen = 2;
		if(Utils.getScreenOrientation(mContext) == 1) {
			screen = 1;
		}
		for(int col = 0; col< count/2; col++){
			LinearLayout linearlayout_tmp = new LinearLayout(mContext);
			linearlayout_tmp.setGravity(Gravity.TOP);
			linearlayout_tmp.setOrientation(LinearLayout.HORIZONTAL);
			for(int userver = 0; userver< screen; userver++){
				// Index example: with six items per page, page sequence 1, row 2 and the second
				// column, the index is 1*6 + 2*2 + 1 = 11. With one item per row only offsets 0, 2
				// and 4 of a page are used. The cover list must be long enough for every index, or
				// get throws.
				LinearLayout itemLayout = new LinearLayout(mContext);
				itemLayout.setGravity(Gravity.CENTER);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				// the view id is the index of the cover item it shows
				itemLayout.setId(sequence * count + col * 2 + userver);
				itemLayout.setOnTouchListener(recommendTouchLis);
				
				ImageView mImageRe = new ImageView(mContext);
				mImageRe.setAdjustViewBounds(true);
				mImageRe.setMaxHeight(100);
				mImageRe.setMaxWidth(100);
				mImageRe.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				LoadImageTask loadImageTask = new LoadImageTask(mImageRe);
				loadImageTask.execute(recommendInfo.getCoverItemsList().get(sequence * count + col * 2 + userver).getpic2url());
				
				TextView mTitleRe = new TextView(mContext);
				mTitleRe.setGravity(Gravity.CENTER_VERTICAL);
				mTitleRe.setTextColor(Color.rgb(255, 255, 255));
				// The title gets two lines in the one-column layout and three in the two-column
				// layout; longer text is cut with an ellipsis at the end.
				if(screen == 1) {
					mTitleRe.setLines(2);
				} else {
					mTitleRe.setLines(3);
				}
				mTitleRe.setEllipsize(TextUtils.TruncateAt.END);
				if(Utils.getScreenOrientation(mContext) == 1)
					mTitleRe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				else
					mTitleRe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				mTitleRe.setText(recommendInfo.getCoverItemsList().get(sequence * count + col * 2 + userver).getTitle());
				
				LinearLayout.LayoutParams imageParam ;
				if(Utils.getScreenOrientation(mContext) == 1) {
					// In the one-column layout the image gets weight 0.65 and the title 0.35;
					// otherwise each gets 0.5. Margins are dp values multiplied by Utils.sDensity,
					// so 15 at density 2.0 becomes 30 pixels.
					imageParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, (float)0.65);
					imageParam.leftMargin = (int)(15 * Utils.sDensity);
					// mHaveRDBack moves the 5 dp gap from above the item to below it.
					if(UIconfig.mCurrentConfig.mHaveRDBack) {
						imageParam.bottomMargin = (int)(5 * Utils.sDensity);
					} else {
						imageParam.topMargin = (int)(5 * Utils.sDensity);
					}
				} else {
					imageParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, (float)0.5);
					// The second column gets a 5 dp left margin and the first gets 20 dp.
					if((userver%2) == 1){
						imageParam.leftMargin = (int)(5 * Utils.sDensity);
					}
					else {
						imageParam.leftMargin = (int)(20 * Utils.sDensity);
					}
					imageParam.topMargin = (int)(8 * Utils.sDensity);
				}
				itemLayout.addView(mImageRe,imageParam);
				if(Utils.getScreenOrientation(mContext) == 1) {
					imageParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, (float)0.35);
					imageParam.leftMargin = (int)(10 * Utils.sDensity);
					imageParam.rightMargin = (int)(15 * Utils.sDensity);
					if(UIconfig.mCurrentConfig.mHaveRDBack) {
						imageParam.bottomMargin = (int)(5 * Utils.sDensity);
					} else {
						imageParam.topMargin = (int)(5 * Utils.sDensity);
					}
				} else {
					imageParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, (float)0.5);
					imageParam.leftMargin = (int)(20 * Utils.sDensity);
					imageParam.rightMargin = (int)(20 * Utils.sDensity);
					imageParam.topMargin = (int)(8 * Utils.sDensity);
				}
				itemLayout.addView(mTitleRe,imageParam);
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,(float)1);
				linearlayout_tmp.addView(itemLayout,param);
			}
			// Every row has the same weight, so the rows share the height equally: three rows each
			// get a third.
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,(float)0.5);
			layoutParam.gravity = Gravity.CENTER;
			showLayout.addView(linearlayout_tmp,layoutParam);
		}
		
		LayoutParams FlParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		FlParam.gravity = Gravity.TOP;
		addView(showLayout, FlParam);
	}
	/**
	 * Each instance loads one picture off the UI thread and shows it in the ImageView given at
	 * construction; with the no-argument constructor there is no target, so addImage does nothing.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private String mImageUrl;
		private ImageView mImageButton;
		public LoadImageTask(){
			
		}
		public LoadImageTask(ImageView image) { 
			mImageButton = image;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			mImageUrl = params[0]; 
			// The memory cache is keyed by the full URL, the same key loadImage stores under.
			bitmap = ImageLoader.getInstance().getBitmapFromMemoryCache(mImageUrl);
			if(bitmap == null) {
				bitmap = loadImage(mImageUrl);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				addImage(bitmap);
			}
		}

		/** 
		 * 载入图片 
		 *  
		 * @param url 
		 */
		private Bitmap loadImage(String url) {
			// The cache file is named after the part of the URL after its last slash, so a URL
			// ending in /abc.jpg is stored as abc.jpg.
			int lastIndex = url.lastIndexOf("/");
			String filename = url.substring (lastIndex + 1);
			File file = FileSystem.getProperFile(mContext,"recommend",filename);
			// Downloads only when no file exists, so a file saved earlier is reused across loads.
			if(!file.exists()) {
				downloadImage(url);
			}
			Bitmap bitmap = null;
			if (url != null) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if(bitmap != null) {
					// Caching the decoded bitmap lets the next doInBackground for this URL skip
					// the disk.
					ImageLoader.getInstance().addBitmapToMemoryCache(url, bitmap);
					return bitmap;
				}
			} 
			// The default picture is not put in the memory cache, so a later load tries the real
			// picture again.
			try {
				bitmap = BitmapFactory.decodeStream(mContext.getAssets().open("Recommend/" + "default.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		private void addImage(Bitmap bitmap) { 
			if (null != mImageButton) { 
				mImageButton.setImageBitmap(bitmap); 
			} 
		}

		private void downloadImage(String url) {
			URL m;
			HttpURLConnection httpURLConnection = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			File file = null;
			try {
				int lastIndex = url.lastIndexOf("/");
				String filename = url.substring (lastIndex + 1);
				file = FileSystem.getProperFile(mContext,"recommend",filename);
				// Nothing is fetched unless IOUtil.createFile returns true; the decode in
				// loadImage then finds no picture and the default is used.
				if(true == IOUtil.createFile(file)) {
					m = new URL(url);
					httpURLConnection = (HttpURLConnection) m.openConnection();
					// The connection may take at most 5 seconds to open and 15 seconds per read; a
					// timeout throws into the catch below, which deletes the file.
					httpURLConnection.setConnectTimeout(5000);//设置超时
					httpURLConnection.setReadTimeout(15000);
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					bis = new BufferedInputStream(httpURLConnection.getInputStream());
					FileOutputStream fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					byte[] b = new byte[1024];
					int length;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((length = bis.read(b)) != -1) {
						bos.write(b, 0, length);
						bos.flush();
					}
				}
			} catch (Exception e) {
				// Errors are logged and the unfinished file is removed, so loadImage uses the
				// default picture and the next load downloads again.
				e.printStackTrace();
				if (file != null)
					file.delete();
			} finally {
				// Streams and the connection are closed whether or not the download succeeded.
				try {
					if (bis != null)
						bis.close();
					if (bos != null)
						bos.close();
					if (httpURLConnection != null)
						httpURLConnection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
