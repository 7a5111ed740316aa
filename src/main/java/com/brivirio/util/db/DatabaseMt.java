/*
 * Groups the table and column names used by the schema and by every query; sms serverindex and
 * good sid hold the same server index and form the join key between the two tables.
 */
package com.brivirio.util.db;

public final class DatabaseMt {

	public static final class DatabaseDefine {

		//테이블 이름 및 컬럼 이름 정의
		public static final String TABLE_SMS = "sms_table";
		public static final String SMS_INDEX = "smsindex";
		public static final String SMS_SENDER = "smssender";
		public static final String SMS_BOOKID = "bid";
		public static final String SMS_DATE = "smsdate";
		public static final String SMS_TEXT = "smstext";
		public static final String SMS_SERVER_INDEX = "serverindex";

		public static final String TABLE_GOOD = "good_table";
		public static final String GOOD_INDEX = "gid";
		public static final String GOOD_GOOD = "good";
		public static final String GOOD_BAD = "bad";
		public static final String GOOD_SID = "sid";

		//인스턴스 생성 방지용 private
		private DatabaseDefine() {}
	}
}
