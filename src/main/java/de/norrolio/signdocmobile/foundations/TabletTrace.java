/*
 * Holds one stroke as an ordered list of TabletPoint samples, with a writing instrument and X/Y
 * precision values. Points are appended with addPoint, and endTrace closes the stroke by repeating
 * the last position at zero pressure. getPoints returns the live list, so changes made through it
 * change the trace. The package-private writers emit the points in order, as binary through each
 * point or as one comma-separated XML trace element.
 */
package de.norrolio.signdocmobile.foundations;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabletTrace implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<TabletPoint> mPoints = new ArrayList<TabletPoint>();
	/**
	 * Set only by the copy constructor in this code, and otherwise read only by toString.
	 */
	protected float mXPrecision = 1.0F;
	protected float mYPrecision = 1.0F;
	
	public enum WritingInstrument
	{
		Pen,
		Finger,
		Unknown
	}
	
	private WritingInstrument mWritingInstrument = WritingInstrument.Unknown;
	
	public TabletTrace()
	{
		
	}
	
	public TabletTrace(TabletTrace tabletTrace)
	{
		// Each point is rebuilt through TabletPoint's copy constructor instead of being shared
		// with the source trace.
		for(TabletPoint tabletPoint:tabletTrace.getPoints())
		{
		    TabletPoint tp = new TabletPoint(tabletPoint);
			mPoints.add(tp);
		}
		
		mWritingInstrument = tabletTrace.getWritingInstrument();
		mXPrecision = tabletTrace.mXPrecision;
		mYPrecision = tabletTrace.mYPrecision;
	}
	
	public void addPoint(float x, float y, float pressure, long time)
	{
		TabletPoint point = new TabletPoint(x,y,pressure, time);
		mPoints.add(point);
	}
	
	public void addPoint(TabletPoint point)
	{
		mPoints.add(point);
	}
	
	/**
	 * Replaces only the points: the instrument and precision values keep their current values, and
	 * a null trace just empties this one.
	 */
	public synchronized void copy(TabletTrace trace) {
		mPoints.clear();
		for(int i=0 ; trace != null && i<trace.getSize() ; i++){
			addPoint(new TabletPoint(trace.getPoint(i)));
		}
	}
	
	public void endTrace(long time)
	{
		// An empty trace gets no closing point.
		if (!mPoints.isEmpty()) {
			TabletPoint lastPoint = mPoints.get(mPoints.size() - 1);
			addPoint(lastPoint.mX, lastPoint.mY, 0, time);
		}
	}
	
	public TabletPoint getPoint(int index) 
	{
		// An index at or past the end gives null, but a negative index still reaches the list and
		// throws.
		return (index >= this.getSize())?null: mPoints.get(index);
	}
	
	public List<TabletPoint> getPoints()
	{
		return mPoints;
	}

	float getSamplingRate()
	{
		// Points per second over the whole trace: 101 points from 0 to 500 ms give 101 / 0.5 =
		// 202. The result stays 0 unless there are more than two points.
		float rate=0;
		if(mPoints.size()>2)
		{
			TabletPoint p1 = mPoints.get(0);
			long ms = mPoints.get(mPoints.size()-1).mTime - p1.mTime;
			float s = ms/1000.0F;
			rate = mPoints.size()/s;
		}
		return rate;
	}
	
	public int getSize()
	{
		return mPoints.size();
	}
	
	String getTxtDump() {
		String txtDump="";
		for(TabletPoint point: mPoints)
		{
			txtDump+="x:"+ point.mX+" y:"+ point.mY+" prs:"+point.mP + " time:"+point.mTime+"\n";
		}
		return txtDump;
	}

	public WritingInstrument getWritingInstrument()
	{
		return mWritingInstrument;
	}
	
	public boolean isEqual(TabletTrace trace) {
		boolean isEqual=false;
		// Precision values are not compared; the loop stops at the first pair that fails
		// TabletPoint.isEqual.
		if(getWritingInstrument()==trace.getWritingInstrument() && getPoints().size()==trace.getPoints().size()){
			isEqual=true;
			for(int i=0; i<getPoints().size(); i++){
				isEqual&=getPoints().get(i).isEqual(trace.getPoints().get(i));
				if(!isEqual)
					break;
			}
		}
		
		return isEqual;
	}
	
	public void setWritingInstrument(WritingInstrument mWritingInstrument)
	{
		this.mWritingInstrument = mWritingInstrument;
	}
	
	@Override
	public String toString() {
		return toString(20);
	}
	
	
	/** maxPoints - maximum number of points displayed, 0 => show all points*/
	public String toString(int maxPoints) {
		String lSeparator = System.getProperty("line.separator");
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getName() + " Object {" + lSeparator);
		builder.append(" WritingInstrument: " + getWritingInstrument() + lSeparator);
		builder.append(" XPrecision: " + mXPrecision + lSeparator);
		builder.append(" YPrecision: " + mYPrecision + lSeparator);
		builder.append(" Size: " + getSize() + lSeparator);

		int numberOfPoints = mPoints.size();
		// maxPoints 0, or any value not below the count, prints every point; 50 points with
		// maxPoints 20 print the first 20.
		if (maxPoints != 0 && numberOfPoints > maxPoints) {
			numberOfPoints = maxPoints;
		}
		for (int i = 0; i < numberOfPoints; i++) {
			builder.append(mPoints.get(i).toString() + lSeparator);
		}
		builder.append("}");
		return builder.toString();
	}


	/**
	 * For internal use only!!!
	 *@exclude
	 */
	void writeBinaryBlob(ByteArrayOutputStream baos, TabletTraceCollection.BinaryFormat bf) {
		for(TabletPoint point: mPoints)
		{
			point.writeBinaryBlob(baos, bf);
		}
	}

	/**
	 * For internal use only!!!
	 *@exclude
	 */
	void writeXML(StringBuilder sb) {
		sb.append("<trace>");
		for(TabletPoint point: mPoints)
		{
			point.writeXML(sb);
			sb.append(",");
		}
		// Skipped when no point was written, because the last character would then be the '>' of
		// <trace>.
		if (!mPoints.isEmpty()) {
			sb.deleteCharAt(sb.length()-1); //remove last comma
		}
		sb.append("</trace>");
	}
	
	
	
}
