/*
 * Holds one software-decoded frame as separate Y, U and V byte planes plus its size, rotation,
 * offset and scale. CopyAllData keeps the array references, so later writes by the caller show
 * through. If any plane is null it changes nothing and the previous frame stays. isValid reports
 * whether all three planes have ever been set.
 */
package com.tencent.vrmovie;

public class SFVideoData {
	public byte[] _ydatas = null;
	public byte[] _udatas = null;
	public byte[] _vdatas = null;
	public int _dstWidth = 0;
	public int _dstHeight = 0;
	public int _srcWidth = 0;
	public int _srcHeight = 0;
	public float _degree = 0;
	public boolean _isFull = false;
	public int _offetX = 0;
	public int _offetY = 0;
	public float _scaleX = 1;
	public float _scaleY = 1;
	public int	_xy_axis = 0;	
	
	public void CopyAllData(byte[] ydatas, byte[] udatas, byte[] vdatas, 
			int srcWidth, int srcHeight, int dstWidth, int dstHeight, float degree, 
			boolean isFull, int offetX, int offetY, float scaleX, float scaleY,
			int xyAxis) {
		if(ydatas == null || udatas == null || vdatas == null) return;
		
		_ydatas = ydatas;
		_udatas = udatas;
		_vdatas = vdatas;		
		_dstWidth = dstWidth;
		_dstHeight = dstHeight;
		_srcWidth = srcWidth;
		_srcHeight = srcHeight;
		_degree = degree;
		_isFull = isFull;
		_offetX = offetX;
		_offetY = offetY;
		_scaleX = scaleX;
		_scaleY = scaleY;
		_xy_axis = xyAxis;
	}
	
	public boolean isValid() {
		return _ydatas != null && _udatas != null && _vdatas != null;
	}
}
