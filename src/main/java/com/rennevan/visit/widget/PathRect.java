/*
 * Holds the four corner points and the center of a square that may be turned, and moves, resizes
 * and rotates it as a whole. scaleTo rebuilds all corners from the center and a new bottom point,
 * and offset shifts them. getDrawableBounds and getRotate turn the corners back into an
 * axis-aligned box and an angle in degrees. All five points must be set before offset, scaleTo or
 * the queries are used.
 */
package com.rennevan.visit.widget;

import android.graphics.Point;
import android.graphics.Rect;

public class PathRect{
	
	public Point left;
	public Point top;
	public Point right;
	public Point bottom;
	public Point center;

	public void copy(PathRect mPathRect)
	{
		
	}
	/**
	 * 横向 / 纵向 移动图片
	 */
	public void offset(int dx, int dy)
	{
		left.x = left.x + dx;
		left.y = left.y + dy;
		
		top.x = top.x + dx;
		top.y = top.y + dy;
		
		right.x = right.x + dx;
		right.y = right.y + dy;
		
		bottom.x = bottom.x + dx;
		bottom.y = bottom.y + dy;
		
		// The center is recomputed from opposite corners, which stays midway because scaleTo
		// places those corners symmetrically about it.
		center.x = (left.x+ right.x)/ 2;
		center.y = (top.y + bottom.y)/ 2;
	}

	/**
	 * 以 center 为中心，把 bottom 移到 (rx, ry)，其余三点随之缩放旋转
	 */
	public void scaleTo(int rx, int ry) 
	{
		// Top mirrors bottom through the center, while left and right are the center-to-bottom
		// vector turned a quarter turn each way. With center (0,0) and (rx,ry)=(10,0), this gives
		// top (-10,0), left (0,10) and right (0,-10).
		top.x = center.x - (rx -center.x);
		top.y = center.y - (ry-center.y);

		bottom.x = rx;
		bottom.y = ry;

		left.x = center.x - (ry-center.y);
		left.y = center.y + (rx-center.x);

		right.x = center.x + (ry-center.y);
		right.y = center.y - (rx-center.x);
	}

	public Rect getDrawableBounds() 
	{
		Rect mBounds = new Rect();	
		// Side length is the left-to-top distance. In the example above, sqrt(200) truncates to
		// 14, giving bounds from -7 to 7 around the center.
		int length = (int)distance(left.x, left.y, top.x, top.y);

		mBounds.left = center.x -length / 2;
		mBounds.top = center.y - length / 2;
		mBounds.right = center.x + length / 2;
		mBounds.bottom = center.y + length / 2;
		
		return mBounds;
	}

	/**
	 * Returns the angle of the top-to-right edge in degrees. For top (-10,0) and right (0,-10),
	 * the right.x > top.x, right.y < top.y branch gives -45. Equal y with right to the right gives
	 * 0, and so do coinciding points.
	 */
	public double getRotate()
	{
		double degree = 0;
		if(right.x > top.x)
		{
			if(right.y > top.y)
			{
				degree = Math.acos((Math.abs(right.x - top.x)/distance(top.x, top.y, right.x, right.y)))*180 / Math.PI;
			}
			else if(right.y < top.y)
			{
				degree = -Math.acos((Math.abs(right.x - top.x)/distance(top.x, top.y, right.x, right.y)))*180 / Math.PI;
			}
		}
		else if(right.x < top.x)
		{
			if(right.y > top.y)
			{
				degree = 90 + Math.acos((Math.abs(right.y - top.y)/distance(top.x, top.y, right.x, right.y)))*180 / Math.PI;
			}
			else if(right.y < top.y)
			{
				degree = 180 + Math.acos((Math.abs(right.x - top.x)/distance(top.x, top.y, right.x, right.y)))*180 / Math.PI;
			}
			else
			{
				degree = 180 ;
			}
		}
		else if(right.x == top.x)
		{
			if(right.y > top.y)
			{
				degree = 90;
			}
			else if(right.y < top.y)
			{
				degree = -90;
			}
		}
		
		return degree;
	}

	private double distance(int x1, int y1, int x2, int y2) 
	{
		return Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	/**
	 * This is a strict test, so points on an edge count as outside. Which corners bound the box
	 * depends on orientation, and the method returns false when left and right coincide.
	 */
	public boolean contains(int x, int y) 
	{
		if(left.x < right.x)
		{
			return x>left.x&& x<right.x && y>top.y && y<bottom.y;
		}
		else if(left.x > right.x)
		{
			return x> right.x&& x<left.x && y>bottom.y && y<top.y;
		}
		else if(left.y > right.y)
		{
			return x> top.x&& x<bottom.x && y>right.y && y<left.y;
		}
		else if(left.y < right.y)
		{
			return x> bottom.x&& x<top.x && y>left.y && y<right.y;
		}
		return false;
	}
}
