/*
 * Holds the parsed result of a recommendation request: a status code, an error message, the total
 * size, the rtype string and a list of CoverItem entries. The String constructor parses the
 * response body, keeping only the first entry of the "tablist" array. A code of 0 means success;
 * any other value means failure, with mErrMsg set by parseJson or by the caller. RecommendProcess
 * decides from this code whether to call onSuccess or onFailure, and it caches these objects,
 * which is why both classes are Serializable.
 */
package com.tencent.qqlive.mediaplayer.recommend;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.report.ErrorCodeHelper;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取推荐信息的结果, 如果是出错, 则cgi_code, msg会有错误的信息。 
 */
public class RecommendInfo  implements Serializable{
	
	private static final long serialVersionUID = 3969127751983075063L;
	/**
	 * Filled in response order by addCoverItem. It is never reset, so a parse that fails partway
	 * keeps the items added before the failure.
	 */
	private ArrayList<CoverItem> coverItemList=new ArrayList<CoverItem>();		   			
	static public class CoverItem implements Serializable{
		private static final long serialVersionUID = 6444997356702399328L;
		private String id;
		   private String vid;
		   private String pic2url;
		   private String playUrl;
		   private long timeLong;
		   private String title;
		   private long vv;
		   private String alginfo;
		   private String targetid;
		   private boolean danmustate;
		   /**
		    * parseJson never sets this flag, so it stays false until setExposuer is called.
		    */
		   private boolean isExposuer=false;
		   public boolean isExposuer() {
			return isExposuer;
		   }
		   public void setExposuer(boolean isExposuer) {
			this.isExposuer = isExposuer;
		   }
		    public void setId(String id)
		    {
		    	this.id=id;
		    }
		    public String getId()
		    {
		    	return id;
		    }
		    public void setVid(String vid)
		    {
		    	this.vid=vid;
		    }
		    public String getVid()
		    {
		    	return vid;
		    }
		    public void setPic2url(String pic2url)
		    {
		    	this.pic2url=pic2url;
		    }
		    public String getpic2url()
		    {
		    	return this.pic2url;
		    }
		    public void setPlayUrl(String playurl)
		    {
		    	this.playUrl=playurl;
		    }
		    public String getPlayUrl()
		    {
		    	return this.playUrl;
		    }
		    public void setTimeLong(long time)
		    {
		    	this.timeLong=time;
		    }
		    /**
		     * A no-argument overload that returns the stored time length, despite its setter-style
		     * name.
		     */
		    public long setTimeLong()
		    {
		    	return this.timeLong;
		    }
		    public void setTitle(String title)
		    {
		    	this.title=title;
		    }
		    public String getTitle()
		    {
		    	return this.title;
		    }
		   public void setVv(long vv)
		   {
			   this.vv=vv;
		   }
		   public long getVv()
		   {
			   return this.vv;
		   }
		   public void setAlginfo(String alginfo){
			   this.alginfo = alginfo;
		   }
		   public String getAlginfo(){
			   return this.alginfo;
		   }
		   public String getTargetid(){
			   return this.targetid;
		   }
		   public void setTargetid(String targetid){
			   this.targetid = targetid;
		   }
		   public boolean isDanmustate(){
			   return this.danmustate;
		   }
		   public void setDanmustate(boolean danmustate){
			   this.danmustate =danmustate;
		   }
	}
	
   private String mRequestVid;

	public String getRequestVid() {
		return mRequestVid;
	}

	public void setRequestVid(String vid) {
		this.mRequestVid = vid;
	}

	private int mCgiCode;
   private String mErrMsg;
   private int mTotalSize;
   private String mRtype;
	  
	/**
	 * Leaves the code at 0 and the list empty; the failure paths in RecommendProcess then set
	 * their own code and message.
	 */
	public RecommendInfo() {
	}
	public RecommendInfo(String str) {
		parseJson(str);
	}

	/**
	 * Every outcome is recorded in mCgiCode and mErrMsg; a parse failure never throws. Any
	 * exception, including a missing required key, is caught at the end and turned into an error
	 * code.
	 */
	private void parseJson(String str)
	{
		// A null or empty body yields -10007, the same code RecommendProcess uses for illegal
		// request parameters.
		if(TextUtils.isEmpty(str))
		{
			mCgiCode=-10007;
			mErrMsg="recommend, parseJson, argument str is empty";
		}
		else{
					try {
						 String escapeStr =HttpUtils.escapeQZOutputJson(str);
						  JSONObject jsObj = new JSONObject(escapeStr);
							 // getInt throws if "ret" is missing, which sends control to the catch
							 // block rather than treating the body as a success.
							 int retCode = jsObj.getInt("ret");
							 if(retCode==0){
							  
							  // The code is set to 0 before the items are read; if a later
							  // getString fails, the catch block overwrites it with an error code.
							  mCgiCode=0;
 
							  // Only tablist[0] is read. optInt and optString give 0 and "" when
							  // the key is absent, but getJSONArray and getJSONObject(0) throw
							  // when tablist is missing or empty.
							  mTotalSize=jsObj.getJSONArray("tablist").getJSONObject(0).optInt("total_size");
							  mRtype=jsObj.getJSONArray("tablist").getJSONObject(0).optString("rtype");
	                   	      JSONArray itemArr=jsObj.getJSONArray("tablist").getJSONObject(0).getJSONArray("cover_info");
						      if(itemArr!=null){
						      for(int i = 0; i < itemArr.length(); i++){
							        	        CoverItem coverItem = new CoverItem();
											  coverItem.setId(itemArr.getJSONObject(i).optString("id"));
											  // pic2url, playurl, title, vid and c_target_id are
											  // read with getString, so a missing key aborts the
											  // loop. id, timelong, vv and alginfo use opt* and
											  // fall back to ""/0.
											  coverItem.setPic2url(itemArr.getJSONObject(i).getString("pic2url"));
											  coverItem.setPlayUrl(itemArr.getJSONObject(i).getString("playurl"));
											  coverItem.setTimeLong(itemArr.getJSONObject(i).optLong("timelong"));
											  coverItem.setTitle(itemArr.getJSONObject(i).getString("title"));
											  coverItem.setVid(itemArr.getJSONObject(i).getString("vid"));
											  coverItem.setVv(itemArr.getJSONObject(i).optLong("vv"));
											  coverItem.setAlginfo(itemArr.getJSONObject(i).optString("alginfo"));
											  coverItem.setTargetid(itemArr.getJSONObject(i).getString("c_target_id"));
											  // Only a c_danmu_status of exactly 1 enables the
											  // flag; 0, any other value or a missing key (optInt
											  // gives 0) leave it false.
											  if(itemArr.getJSONObject(i).optInt("c_danmu_status")!=1){
												  coverItem.setDanmustate(false);
											  }else{
												  coverItem.setDanmustate(true);
											  }
											  addCoverItem(coverItem);											
									   }					      
                                   }					      
							}
							else {
								mCgiCode = retCode;
								// getString throws if "msg" is absent, so the catch block then
								// replaces retCode with the code derived from the exception.
								mErrMsg = jsObj.getString("msg");
							}
						} catch (Exception e) {
							// The code comes from the exception type via ErrorCodeHelper, and the
							// message is the exception's toString().
							mCgiCode=ErrorCodeHelper.getErrCodeByThrowable(e);
							mErrMsg=e.toString();	
			     		 }	
		}
			   
	}
	  public int getCgiCode() {
			return mCgiCode;
	  }
	  public void setCgiCode(int mCgiCode) {
			this.mCgiCode = mCgiCode;
	  }
	  
	  public String getErrMsg() {
			return mErrMsg;
	  }
	  public void setErrMsg(String mErrMsg) {
			this.mErrMsg = mErrMsg;
	  }

	  public void setTotalSize(int size)
	  {
		  this.mTotalSize=size;
	  }

	  public int getTotalSize()
	  {
		  return this.mTotalSize;
	  }

	  public void setRtype(String rtype)
	  {
		  this.mRtype=rtype;
	  }

	  public String getRtype()
	  {
		  return this.mRtype;
	  }
	  public void addCoverItem(CoverItem item)
	  {		  
		  this.coverItemList.add(item);
	  }
	  /**
	   * Returns the internal list itself, so changes made by the caller show up in this object.
	   */
	  public ArrayList<CoverItem> getCoverItemsList()
	  {
		  return this.coverItemList;
	  }

}
