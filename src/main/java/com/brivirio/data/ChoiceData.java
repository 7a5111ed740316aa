package com.brivirio.data;

import java.util.ArrayList;

/**
 * One choice of a question event: its script, sound and heart points, and the reply pages shown
 * after it is chosen.
 */
public class ChoiceData {

	public String strScript;
	public String strSound;
	public int nHeartPoint;

	public ArrayList<PageData> mReplyDataList = new ArrayList<PageData>();

	/** Takes the pages from index nFrom up to, not including, nTo. */
	public void setReplyData(ArrayList<PageData> list, int nFrom, int nTo) {
		for (int i = nFrom; i < nTo; i++) {
			mReplyDataList.add(list.get(i));
		}
	}
}
