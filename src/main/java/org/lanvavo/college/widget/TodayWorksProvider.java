/*
 * Builds the lists shown as today's work (rows to do, rows waiting, rows copied to the user, and
 * report rows) from local database tables plus counts of recent system messages read through the
 * RongIM client. cal_TodayWorks loads the database rows into today_list and sendding_list, then
 * reaches getsysmsgs_fortoday, which connects if needed and fetches up to 200 system messages
 * whose extra JSON fills per-id counters. gettodayworks then routes every row into doworklist,
 * waitworklist and ccworklist, adds rows known only through unseen messages, orders each list and
 * calls the listener's getdone. The lists and counters live on one shared instance, are refilled
 * in place on each run, and are read through the getters after getdone.
 */
package org.lanvavo.college.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.attendance.AttendanceSignIndexScheduleEntity;
import org.lanvavo.college.crm.CRMDBClient;
import org.lanvavo.college.crm.CustomerSchedule;
import org.lanvavo.college.db.AttendanceCorrectDBClient;
import org.lanvavo.college.db.AttendanceScheduleDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.db.TodayWorkDBClient;
import org.lanvavo.college.db.VoteDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.db.WorkTopDBClient;
import org.lanvavo.college.entity.AttendanceCorrect;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkTop;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;
import xtom.frame.BaseManager;

/**
 * One shared instance comes from get(), and all state below belongs to the user id held in myuid.
 */
public class TodayWorksProvider extends BaseManager {
	
	/**
	 * Held statically, so the Context given to the first get() call stays in use for every later
	 * call.
	 */
	private static TodayWorksProvider mTodayWorksProvider;
	protected Context appContext = null;
	/**
	 * Set once in the constructor and stays null when no user is logged in; every database client
	 * below receives it as it is.
	 */
	private String myuid;
	
	protected DingdingApplication mapplication = null;
	
	private WorkDBClient mWorkDBClient;
	private TodayWorkDBClient mtodayClient;
	
	/**
	 * Rows from the today table merged with rows from the other database clients; insert_todaylist
	 * drops a row whose id and category are already present.
	 */
	private ArrayList<WorkList> today_list;
	/**
	 * The five output lists keep their identity across runs: gettodayworks clears and refills them
	 * rather than replacing them, so a reference taken from a getter sees the next result.
	 */
	ArrayList<WorkList> doworklist = new ArrayList<WorkList>();
	ArrayList<WorkList> ccworklist = new ArrayList<WorkList>();
	ArrayList<WorkList> waitworklist = new ArrayList<WorkList>();
	ArrayList<WorkList> waitreportlist = new ArrayList<WorkList>();
	ArrayList<WorkList> doreportlist = new ArrayList<WorkList>();
	
	private GetWorkDoneListener mGetWorkDoneListener;
	/**
	 * Per work id, the number of recent system messages that fell to the default category branch;
	 * the next array holds the received time of the last such message, in units of 1024 ms.
	 */
	private SparseIntArray workMsgArray = new SparseIntArray();
	private SparseIntArray workMsgTimeArray = new SparseIntArray();
	/**
	 * Message counts for category "6", keyed by work id in the high 32 bits and copy_from_uid in
	 * the low bits.
	 */
	private LongSparseArray<Integer> approveMsgArray = new LongSparseArray<Integer>();
	/**
	 * Counterpart of workMsgArray and workMsgTimeArray for category "7" messages.
	 */
	private SparseIntArray reportMsgArray = new SparseIntArray();
	private SparseIntArray reportMsgTimeArray = new SparseIntArray();
	/**
	 * Groups of rows sharing a multi_task_id when a task has more than one doer; after
	 * gettodayworks it also holds groups found only through messages, keyed by their first row's
	 * id.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	
	/**
	 * Groups of sending rows with more than one doer, keyed by local_create_time.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sendingworks_map;
	
	/**
	 * The context's application must be a DingdingApplication, otherwise the cast below throws
	 * ClassCastException.
	 */
	public TodayWorksProvider(Context context) {
		this.appContext = context;
		mapplication = (DingdingApplication) appContext.getApplicationContext();
		
		User user = mapplication.getCurrentUser();
		if (user != null) {
			myuid = user.getId();
		}
		
	}
	
	/**
	 * Synchronized so two threads cannot create two instances; any Context passed after the first
	 * call is ignored.
	 */
	public static synchronized TodayWorksProvider get(Context context) {
		if (mTodayWorksProvider == null) {
			mTodayWorksProvider = new TodayWorksProvider(context);
		}
		return mTodayWorksProvider;
	}
	
	/**
	 * Rows still being sent, from WorkDBClient.select_sending; gettodayworks routes them in a
	 * second pass after today_list.
	 */
	private ArrayList<WorkList> sendding_list;
	private ArrayList<NoteInfo> mynoteslist;
	private ArrayList<OKRInfo> myokrlist;
	/**
	 * Pin records, loaded on the first gettodayworks call and reused on every later run.
	 */
	private ArrayList<WorkTop> topworks;
	private ArrayList<WorkList> myvotelist;
	private ArrayList<WorkList> mygglist;
	private ArrayList<AttendanceCorrect> mycorrectlist;
	/**
	 * Per OKR id, counts of category "11" messages with task_news_type "6" here and "5" on the
	 * next line.
	 */
	private SparseIntArray OKRScoreMsgArray = new SparseIntArray();
	private SparseIntArray OKRReplyMsgArray = new SparseIntArray();
	private ArrayList<AttendanceSignIndexScheduleEntity> attIndexSchedulesList;
	private ArrayList<CustomerSchedule> allcustomerschedulelist = new ArrayList<CustomerSchedule>();
	
	/**
	 * Ends in one of three ways: returns silently when automatic login is empty or "off"; calls
	 * getdone at once when memory_first is set and cached rows exist; or starts a database reload
	 * whose result reaches the listener later, after the message fetch.
	 */
	public void cal_TodayWorks(GetWorkDoneListener l) {
		mGetWorkDoneListener = l;
		
		// first stays true unless the automaticlogin preference holds a value other than "off"; in
		// that case only three lists are cleared and the listener is not called.
		boolean first = true;
		String automaticlogin = Prefs.getString(appContext, "automaticlogin");
		if (!TextUtils.isEmpty(automaticlogin) && !"off".equals(automaticlogin)) {
			first = false;
		}
		if (first) {
			if (doworklist != null) {
				doworklist.clear();
			}
			if (ccworklist != null) {
				ccworklist.clear();
			}
			if (waitworklist != null) {
				waitworklist.clear();
			}
			return;
		}
		
		// wc counts cached to-do and waiting rows and stays 0 unless memory_first is set, so
		// without that flag every call reloads from the database.
		int wc = 0;
		if (Prefs.getBoolean(appContext, "memory_first")) {
			if (doworklist != null) {
				wc += doworklist.size();
			}
			if (waitworklist != null) {
				wc += waitworklist.size();
			}
		}
		
		if (wc == 0) {
			if (mWorkDBClient == null) {
				mWorkDBClient = WorkDBClient.get(appContext, myuid);
			}
			sendding_list = mWorkDBClient.select_sending(myuid);
			
			if (mtodayClient == null) {
				mtodayClient = TodayWorkDBClient.get(appContext, myuid);
			}
			// today_list is replaced here, so the merges below append to a fresh list on every
			// reload.
			today_list = mtodayClient.select_today(myuid);
			mynoteslist = NoteDBClient.get(appContext, myuid).select_sorttime(myuid);
			myokrlist = OKRDBClient.get(appContext, myuid).select_sorttime_notfiled(myuid);
			myvotelist = VoteDBClient.get(appContext, myuid).select_no_filed(myuid);
			mygglist = GongGaoDBClient.get(appContext, myuid).select_no_filed(myuid);
			mycorrectlist = AttendanceCorrectDBClient.get(appContext, myuid).select(myuid);
			attIndexSchedulesList = AttendanceScheduleDBClient.get(appContext, myuid).select(myuid);
			allcustomerschedulelist = CRMDBClient.get(appContext, myuid).select(myuid);
			
			// Each extra source goes through insert_todaylist, which skips a row already present
			// with the same id and category.
			if (myvotelist != null && myvotelist.size() > 0) {
				for (WorkList vote : myvotelist) {
					insert_todaylist(vote);
				}
			}
			if (mygglist != null && mygglist.size() > 0) {
				for (WorkList gg : mygglist) {
					insert_todaylist(gg);
				}
			}
			if (mycorrectlist != null && mycorrectlist.size() > 0) {
				for (AttendanceCorrect item : mycorrectlist) {
					insert_todaylist(item.turntoWorkList());
				}
			}
			
			if (attIndexSchedulesList != null && attIndexSchedulesList.size() > 0) {
				for (AttendanceSignIndexScheduleEntity attIndexSchedule : attIndexSchedulesList) {
					insert_todaylist(attIndexSchedule.turnToIndexWorklist());
				}
			}
			
			for (CustomerSchedule customerSchedule : allcustomerschedulelist) {
				insert_todaylist(customerSchedule.turntoWorkList());
			}
			
			// The rest of the run, including gettodayworks and getdone, happens from the RongIM
			// callbacks set up there.
			getsysmsgs_fortoday();
		} else {
			// Cached lists are reported as they are; no counter or list is rebuilt on this path.
			if (mGetWorkDoneListener != null) {
				mGetWorkDoneListener.getdone();
			}
			return;
		}
	}
	
	/**
	 * Returns true when the row was appended, false for null or when a row with the same id and an
	 * equal non-null category exists. Example: with (id 12, category "9") present, adding (12,
	 * "9") returns false, while (12, "5") is appended.
	 */
	private boolean insert_todaylist(WorkList item) {
		boolean re = false;
		if (item == null) { 
			return false;
		}
		
		if (today_list != null && today_list.size() > 0) {
			for (WorkList current_item : today_list) {
				if (current_item.id == item.id && current_item.category != null && current_item.category.equals(item.category)) {
					return false;
				}
			}
			today_list.add(item);
			re = true;
		} else {
			if (today_list == null) {
				today_list = new ArrayList<WorkList>();
			}
			today_list.add(item);
			re = true;
		}
		return re;
	}
	
	/**
	 * When disconnected, it connects first and fetches from the connect callback; with no current
	 * user nothing is fetched and this run stops before gettodayworks.
	 */
	private void getsysmsgs_fortoday() {
		ConnectionStatus ss = RongIMClient.getInstance().getCurrentConnectionStatus();
		if (ss.equals(ConnectionStatus.DISCONNECTED)) {
			
			User user = mapplication.getCurrentUser();
			if (user != null) {
				//启动长连接服务
				connect_RongIM(user.getRc_token());
			}
			
		} else {
			getsysmsgs_fortoday_2();
		}
	}
	
	/**
	 * Fetches the latest 200 messages of the SYSTEM conversation "task_message" and rebuilds every
	 * message counter from them; both success and error go on to gettodayworks with today_list.
	 */
	private void getsysmsgs_fortoday_2() {
		ResultCallback<List<Message>> getLatestMessage = new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> arg0) {
				if (arg0 != null) {
					arg0.size();
				}
				// Cleared before counting, so each fetch replaces the previous counts instead of
				// adding to them.
				workMsgArray.clear();
				approveMsgArray.clear();
				reportMsgArray.clear();
				workMsgTimeArray.clear();
				reportMsgTimeArray.clear();
				OKRScoreMsgArray.clear();
				OKRReplyMsgArray.clear();
				
				if (arg0 != null && arg0.size() > 0) {
					JSONObject extra;
					for (Message item : arg0) {
						MessageContent msg = item.getContent();
						extra = null;
						// Only TextMessage content carries the extra JSON; other content, or an
						// extra that fails to parse, leaves extra null and the message is skipped.
						if (msg instanceof TextMessage) {
							TextMessage textmsg = (TextMessage) msg;
							String extrastr = textmsg.getExtra();
							try {
								extra = new JSONObject(extrastr);
							} catch (Exception e) {}
						}
						
						if (extra != null) {
							String workid = BaseUtil.jsonget_str(extra,
									"workid");
							
							String copyfromuid = BaseUtil.jsonget_str(extra, "copy_from_uid");
							
							// A missing or non-numeric workid leaves id at 0, and such messages
							// are ignored below; a bad copy_from_uid just leaves copyuid at 0.
							int id = 0;
							int copyuid = 0;
							if (workid != null) {
								try {
									id = Integer
											.parseInt(workid);
								} catch (NumberFormatException e) {
								}
							}
							
							if (!isNull(copyfromuid)) {
								try {
									copyuid = Integer.parseInt(copyfromuid);
								} catch (NumberFormatException e) {}
							}
							
							if (id != 0) {
								String catg;
								// category may arrive as a number or a string; a non-zero int is
								// used, otherwise the string form (possibly null) is compared
								// below.
								int catg_id = BaseUtil.jsonget_int(extra, "category");
								if (catg_id != 0) {
									catg = String.valueOf(catg_id);
								} else {
									catg = BaseUtil.jsonget_str(extra, "category");
								}
								
								if ("6".equals(catg)) {
									// The key is (id << 32) + copyuid, computed in long so the
									// id sits in the high 32 bits and copyuid in the low bits.
									long keyg = ((long) id << 32) + copyuid;
									// Example: id 5 with copyuid 3 gives 5 × 2^32 + 3 =
									// 21474836483, so the same work from different copy sources is
									// counted separately.
									Integer current_count = approveMsgArray.get(keyg);
									if (current_count == null) {
										current_count = 0;
									}
									current_count++;
									approveMsgArray.put(keyg, current_count);
								} else if ("7".equals(catg)) {
									int count = reportMsgArray.get(id);
									count++;
									reportMsgArray.put(id, count);
									// Milliseconds shifted right by 10 (divided by 1024) to fit an
									// int: 1,000,000,000,000 ms becomes 976,562,500. Only the
									// order matters to comparator_msg, and the last message
									// processed for an id sets the value.
									int receivedtime = (int) (item.getReceivedTime() >> 10);
									reportMsgTimeArray.put(id, receivedtime);
								} else if ("11".equals(catg)) {
									// A task_news_type other than "5" or "6" is not counted.
									String task_news_type = BaseUtil.jsonget_str(extra, "task_news_type");
									if ("5".equals(task_news_type)) { // 批注
										int count = OKRReplyMsgArray.get(id);
										count++;
										OKRReplyMsgArray.put(id, count);
									} else if ("6".equals(task_news_type)) { // 打分
										int count = OKRScoreMsgArray.get(id);
										count++;
										OKRScoreMsgArray.put(id, count);
									}
									
								} else {
									// Every other category, including a missing one, counts toward
									// workMsgArray.
									int count = workMsgArray.get(id);
									count++;
									workMsgArray.put(id, count);
									int receivedtime = (int) (item.getReceivedTime() >> 10);
									workMsgTimeArray.put(id, receivedtime);
								}
								
							}
						}
					}
				}
				
				// A null or empty message list still builds the lists, just with every counter
				// empty.
				gettodayworks(today_list);
			}
			
			@Override
			public void onError(ErrorCode e) {
				log_w("getLatestMessages   onError  e=" + e);
				gettodayworks(today_list);
			}
		};
		RongIM.getInstance().getLatestMessages(
				Conversation.ConversationType.SYSTEM, "task_message", 200,
				getLatestMessage);
	}
	
	/**
	 * Rebuilds the output lists in fixed passes: route each row by category, resolve multi-doer
	 * groups, add report and work rows known only through messages, fold in OKRs and pin times,
	 * sort, then put the top notes first and call getdone. Each pass deletes the ids it listed
	 * from cloned message counts, so whatever remains are messages for rows not yet shown.
	 */
	private void gettodayworks(ArrayList<WorkList> the_list) {
		if (topworks == null) {
			topworks = WorkTopDBClient.get(appContext, myuid).select(myuid);
		}
		
		// Keeps only the first 10 characters as today's date; start_time is cut the same way and
		// compared as a string, so both must share one layout for the future-date check to hold.
		String nowday_str = BaseUtil.TransData3(Calendar.getInstance());
		nowday_str = nowday_str.substring(0, 10);
		
		// Clones, so the deletions below mark ids as listed without touching the counters exposed
		// by getWorkMsgArray and getReportMsgArray.
		final SparseIntArray workmsgs = this.workMsgArray.clone();
		final SparseIntArray reportmsgs = this.reportMsgArray.clone();
		this.doworklist.clear(); this.ccworklist.clear(); this.waitworklist.clear(); this.waitreportlist.clear();this.doreportlist.clear();
		
		// New map instances on each run; the getters return these after the run.
		multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
		
		multi_sendingworks_map = new LongSparseArray<ArrayList<WorkList>>(3);
		
		// ids de-duplicates generic rows by id; ids_report does the same for category "7" rows
		// across both input lists.
		HashSet<Integer> ids = new HashSet<Integer>();
		 
		HashSet<Integer> ids_report = new HashSet<Integer>();
		
		if (the_list != null && the_list.size() > 0) {
			for (WorkList item : the_list) {
				// Rows marked deleted or filed are never listed.
				if (!"1".equals(item.is_delete) && 1 != item.is_filed) {
					// A task_status of "2" sends a single-doer row done by me to the waiting list
					// instead of to-do.
					boolean listed = item.task_status != null && item.task_status.equals("2") ? true : false;
					boolean Attendance_sign = "5".equals(item.category) ? true : false;
					boolean Attendance_summary = "6".equals(item.category) ? true : false;
					boolean Attendance_report = "7".equals(item.category) ? true : false;
					boolean senderBussinessSearch = "12".equals(item.category) ? true : false;
					
					// A period_summary_val other than "0", "1" or "3" reaches continue without
					// being listed.
					if (Attendance_summary) {
						if (item.period_summary_val.equals("0")) {
							ccworklist.add(item);
						} else if (item.period_summary_val.equals("3")) {
							ccworklist.add(item);
						} else if (item.period_summary_val.equals("1")) {
							if ("-1".equals(item.task_status)) {
								this.waitworklist.add(item);
							} else {
								this.doworklist.add(item);
							}
						}
						continue;
					} else if (Attendance_report) {
						// Only the first row with a given report id is kept, and its id is deleted
						// from reportmsgs so it is not added again from messages.
						if (!ids_report.contains(item.id)) {
							ids_report.add(item.id);
							if (item.post_uid.equals(myuid) || "3".equals(item.period_summary_val)) {
								this.ccworklist.add(item);
								reportmsgs.delete(item.id);
							} else {
								if ("-1".equals(item.task_status)) {
									this.waitreportlist.add(item);
									reportmsgs.delete(item.id);
								} else {
									this.doreportlist.add(item);
									reportmsgs.delete(item.id);
								}
							}
						} else {
							continue;
						}
						continue;
					} else if (Attendance_sign) {
						if (item.post_uid.equals(myuid)) {
							ccworklist.add(item);
						} else {
							if (item.multi_do_user_num > 0) {
								ArrayList<WorkList> wl = waitworklist;
								wl.add(item);
							} else {
								ArrayList<WorkList> sl = doworklist;
								sl.add(item);
							}
						}
						continue;
					} else if (senderBussinessSearch) {
						if (item.post_uid.equals(myuid)) {
							this.doworklist.add(item);
						} else {
							if ("0".equals(item.task_status)) {
								this.waitworklist.add(item);
							} else {
								this.doworklist.add(item);
							}
						}
						continue;
					} else if ("9".equals(item.category)) {
						if ("1".equals(item.task_status)) {
							this.doworklist.add(item);
						} else {
							this.waitworklist.add(item);
						}
						continue;
					} else if ("17".equals(item.category)) {
						ArrayList<WorkList> dl = doworklist;
						dl.add(item);
						continue;
					} else if ("18".equals(item.category)) {
						// Every category "18" row gets id 100, after create_time is set to now for
						// the "customer_manager" kind, so these rows share one id in the message
						// and pin lookups below.
						if ("customer_manager".equals(item.period_summary_name)) {
							item.create_time = BaseUtil.getnowdaytimestr();
						}
						item.id = 100;
						ArrayList<WorkList> dl = doworklist;
						dl.add(item);
						continue;
                    } else if ("16".equals(item.category)) {
						ArrayList<WorkList> dl = waitworklist;
						dl.add(item);
						continue;
					}
					
					// The id is recorded before the date check, so a later row with the same id is
					// skipped even when this one starts in the future.
					if (!ids.contains(item.id)) {
						ids.add(item.id);
						String item_start_time = item.start_time;
						if (!isNull(item_start_time)) {
							if (item_start_time.length() > 10) {
								item_start_time = item_start_time.substring(0, 10);
							}
							// A row whose date part sorts after today's is skipped; an empty
							// start_time skips the check and the row is kept.
							if (item_start_time.compareTo(nowday_str) > 0) {
								continue;
							}
						}

						// With more than one doer the row is held in multi_works_map by
						// multi_task_id and resolved after both input lists are read.
						if (item.multi_do_user_num > 1) {
							ArrayList<WorkList> item_list = multi_works_map.get(item.multi_task_id);
							if (item_list == null) {
								item_list = new ArrayList<WorkList>();
								item_list.add(item);
								multi_works_map.put(item.multi_task_id, item_list);
							} else {
								item_list.add(item);
							}
						} else {
							if (item.do_uid.equals(myuid)) {
								if (listed) {
									this.waitworklist.add(item);
								} else {
									this.doworklist.add(item);
								}
							} else {
								this.ccworklist.add(item);
							}
						}
						
					} else {
						continue;
					}
				}
			}
		}
		// Sending rows of categories "7" and "6" go straight to cc and "8" to to-do; sending rows
		// are not de-duplicated through ids.
		if (sendding_list != null && sendding_list.size() > 0) {
			boolean listed;
			for (WorkList item : sendding_list) {
				if (!"1".equals(item.is_delete) && 1 != item.is_filed) {
					if ("7".equals(item.category)  || "6".equals(item.category)) {
						ccworklist.add(item);
						continue;
					} else if ("8".equals(item.category)) {
						doworklist.add(item);
						continue;
					}
					
					// task_status is dereferenced directly here, so a sending row that reaches
					// this line needs a non-null task_status.
					listed = item.task_status.equals("2") ? true : false;
					boolean Attendance_sign = "5".equals(item.category) ? true : false;
					boolean Attendance_summary = "6".equals(item.category) ? true : false;
					boolean Attendance_report = "7".equals(item.category) ? true : false;
					
					if (Attendance_summary) {
						if (item.period_summary_val.equals("0")) {
							ccworklist.add(item);
						} else if (item.period_summary_val.equals("3")) {
							ccworklist.add(item);
						} else if (item.period_summary_val.equals("1")) {
							if ("0".equals(item.task_status)) {
								this.waitworklist.add(item);
							} else {
								this.doworklist.add(item);
							}
						}
						continue;
					} else if (Attendance_report) {
						if (!ids_report.contains(item.id)) {
							ids_report.add(item.id);
							if (item.post_uid.equals(myuid) || "3".equals(item.period_summary_val)) {
								this.ccworklist.add(item);
								reportmsgs.delete(item.id);
							} else {
								if ("-1".equals(item.task_status)) {
									this.waitreportlist.add(item);
									reportmsgs.delete(item.id);
								} else {
									this.doreportlist.add(item);
									reportmsgs.delete(item.id);
								}
							}
						} else {
							continue;
						}
						continue;
					} else if (Attendance_sign) {
						if (item.post_uid.equals(myuid)) {
							ccworklist.add(item);
						} else {
							if (item.multi_do_user_num > 0) {
								ArrayList<WorkList> wl = waitworklist;
								wl.add(item);
							} else {
								ArrayList<WorkList> sl = doworklist;
								sl.add(item);
							}
						}
						continue;
					}
					
					String item_start_time = item.start_time;
					if (!isNull(item_start_time)) {
						if (item_start_time.length() > 10) {
							item_start_time = item_start_time.substring(0, 10);
						}
						if (item_start_time.compareTo(nowday_str) > 0) {
							continue;
						}
					}
					// Grouped by local_create_time rather than by multi_task_id.
					if (item.multi_do_user_num > 1) {
						long local_create_time = item.local_create_time;
						ArrayList<WorkList> item_list = multi_sendingworks_map.get(local_create_time);
				
						if (item_list == null) {
							item_list = new ArrayList<WorkList>();
							item_list.add(item);
							multi_sendingworks_map.put(local_create_time, item_list);
						} else {
							item_list.add(item);
						}
					} else {
						if (item.do_uid.equals(myuid)) {
							if (listed) {
								this.waitworklist.add(item);
							} else {
								this.doworklist.add(item);
							}
						} else {
							this.ccworklist.add(item);
						}
					}
				}
			}
		}
		
		ids.clear();
		WorkList item;
		int ss = multi_works_map.size();
		if (ss > 0) {
			ArrayList<WorkList> multi_works_list;
			 
			for (int ll = 0; ll < ss; ll++) {
				multi_works_list = multi_works_map.valueAt(ll);
				if (multi_works_list.size() == 1) {
					item = multi_works_list.get(0);
					if (item.do_uid.equals(myuid)) {
						if (item.task_status.equals("2")) {
							this.waitworklist.add(item);
						} else {
							this.doworklist.add(item);
						}
					} else {
						this.ccworklist.add(item);
					}
					
				} else {
					int which = 0;
					boolean founded = false;
					for (WorkList item_2 : multi_works_list) {
						if (item_2.do_uid.equals(myuid)) {
							founded = true;
							break;
						}
						which++;
					}
					if (founded == true) {
						this.doworklist.add(multi_works_list.get(which));
					} else {
						this.ccworklist.add(multi_works_list.get(0));
					}
				}
			}
			multi_works_list = null;
		}
		
		// Same resolution for the sending groups.
		ss = multi_sendingworks_map.size();
		if (ss > 0) {
			ArrayList<WorkList> multi_works_list;
			for (int ll = 0; ll < ss; ll++) {
				multi_works_list = multi_sendingworks_map.valueAt(ll);
				if (multi_works_list.size() == 1) {
					item = multi_works_list.get(0);
					if (item.do_uid.equals(myuid)) {
						if (item.task_status.equals("2")) {
							this.waitworklist.add(item);
						} else {
							this.doworklist.add(item);
						}
					} else {
						this.ccworklist.add(item);
					}
					
				} else {
					int which = 0;
					boolean founded = false;
					for (WorkList item_2 : multi_works_list) {
						if (item_2.do_uid.equals(myuid)) {
							founded = true;
							break;
						}
						which++;
					}
					if (founded == true) {
						this.doworklist.add(multi_works_list.get(which));
					} else {
						this.ccworklist.add(multi_works_list.get(0));
					}
				}
			}
			multi_works_list = null;
		}

		// reportmsgs now holds only report ids with messages whose report was not listed above;
		// each is looked up among the application's reports and routed like a listed report, with
		// message-only rows kept in separate lists until sorting.
		ss = reportmsgs.size();
		ArrayList<WorkList> doworklist_msg = null;
		ArrayList<WorkList> ccworklist_msg = null;
		if (ss > 0) {
			if (doworklist_msg == null) {
				doworklist_msg = new ArrayList<WorkList>();
			}
			if (ccworklist_msg == null) {
				ccworklist_msg = new ArrayList<WorkList>();
			}
		}

		for (int ll = 0; ll < ss; ll++) {
			int id = reportmsgs.keyAt(ll);
			WorkList reportmsgs_item = getreportbyid(id);
			if (reportmsgs_item != null && !"1".equals(reportmsgs_item.is_delete)) {
				if (reportmsgs_item.post_uid.equals(myuid) || "3".equals(reportmsgs_item.period_summary_val)) {
					ccworklist_msg.add(reportmsgs_item);
				} else {
					if ("-1".equals(reportmsgs_item.task_status)) {
						waitreportlist.add(reportmsgs_item);
					} else {
					    doworklist_msg.add(reportmsgs_item);
					}
				}
			}
		}
		// Sorted newest first, and only the newest waiting report enters the waiting list; every
		// to-do report is added.
		if (waitreportlist.size() > 0) {
			Collections.sort(waitreportlist, comparator_creat);
			waitworklist.add(waitreportlist.get(0));
		}
		if (doreportlist.size() > 0) {
			doworklist.addAll(doreportlist);
		}
		
		// Waiting rows are sorted newest first, and their ids are removed from the remaining
		// message counts.
		if (this.waitworklist.size() > 0) {
			Collections.sort(this.waitworklist, this.comparator_creat);
			for (WorkList item_wait : this.waitworklist) {
				workmsgs.delete(item_wait.id);
			}
		}

		// OKRs that are not filed become to-do rows.
		if (myokrlist != null && myokrlist.size() > 0) {
			for (OKRInfo item_okr : myokrlist) {
				if (item_okr.getIs_filed() == 0) {
					WorkList workItem = new WorkList(item_okr);
					this.doworklist.add(workItem);
				}
			}
			item = null;
		}
		
		if (this.doworklist.size() > 0) {
			if (topworks != null && topworks.size() > 0) {
				for (WorkList item_1 : this.doworklist) {
					final int id = item_1.id;
					int catg;
					// A category that isNull rejects counts as 2; any other category must parse as
					// an integer or Integer.parseInt throws.
					if (isNull(item_1.category)) {
						catg = 2;
					} else {
						catg = Integer.parseInt(item_1.category);
					}
					for (WorkTop wt : topworks) {
						// The pin time applies only when both the id and the numeric category
						// match a WorkTop record.
						if (wt.id == id && wt.category == catg) {
							item_1.settoptime(wt.time);
							break;
						}
					}
				}
			}
			for (WorkList item_1 : this.doworklist) {
				workmsgs.delete(item_1.id);
			}
		}
		
		if (this.ccworklist.size() > 0) {
			for (WorkList item_1 : this.ccworklist) {
				workmsgs.delete(item_1.id);
			}
		}

		// Every row held in a group counts as listed, including the group members that were not
		// shown.
		ss = multi_works_map.size();
		if (ss > 0) {
			ArrayList<WorkList> item_list;
			for (int ll = 0; ll < ss; ll++) {
				item_list = multi_works_map.valueAt(ll);
				for (WorkList multi_item : item_list) {
					workmsgs.delete(multi_item.id);
				}
			}
			item_list = null;
		}

		// Ids still in workmsgs have messages but no listed row; each is reloaded from the work
		// table and added as a message row.
		ss = workmsgs.size();
		if (ss > 0) {
			if (doworklist_msg == null) {
				doworklist_msg = new ArrayList<WorkList>();
			}
			if (ccworklist_msg == null) {
				ccworklist_msg = new ArrayList<WorkList>();
			}
		}

		int id;
		ids = new HashSet<Integer>(); 
		for (int ll = 0; ll < ss; ll++) {
			id = workmsgs.keyAt(ll);
			item = getworkbyid(id);
			if (item == null || "1".equals(item.is_delete) || "1".equals(item.is_ignore)) {
				continue;
			}
			// ids tracks message rows already handled, and every member of a group is added to it
			// below, so a second member with messages does not list the group again.
			if (ids.contains(item.id)) {
				continue;
			}
			ids.add(item.id);
			if (item.multi_do_user_num > 1) {
				ArrayList<WorkList> item_list = getworksbyid(item.multi_task_id);
				if (item_list != null && item_list.size() > 0) {
					int atar = 0; // index of the entry shown
					int removed = 0; // 1 once an entry done by me was found
					boolean canshow = false;
					// atar counts every entry before my first non-deleted entry, so it ends as
					// that entry's index. Example: [deleted, other user, me] gives atar 2. A
					// deleted entry done by me is passed over.
					for (WorkList item_msg : item_list) {
						if ("1".equals(item_msg.is_delete)) {
							if (removed == 0) {
								atar++;
							}
							continue;
						}
						canshow = true;
						if (item_msg.do_uid.equals(myuid)) {
							removed = 1;
						}
						if (removed == 0) {
							atar++;
						}
						ids.add(item_msg.id);
					}
					if (canshow) {
						if (removed == 1) {
							doworklist_msg.add(item_list.get(atar));
						} else {
							ccworklist_msg.add(item_list.get(0));
						}
						// The group is stored under its first row's id, not under its
						// multi_task_id as in the earlier pass.
						multi_works_map.put(item_list.get(0).id, item_list);
					}
				}
			} else {
				if (!"1".equals(item.is_delete)) {
					if (item.do_uid.equals(myuid)) {
						doworklist_msg.add(item);
					} else if (!"1".equals(item.is_ignore)) {
						ccworklist_msg.add(item);
					}
				}
			}
		}
		
		// cc is sorted newest first, sortnocc drops rows with a non-zero is_ignore, then message
		// rows go in front ordered by latest message time.
		if (this.ccworklist.size() > 0) {
			Collections.sort(this.ccworklist, this.comparator_creat);
			sortnocc();
		}
		
		if (ccworklist_msg != null && ccworklist_msg.size() > 0) {
			Collections.sort(ccworklist_msg, this.comparator_msg);
			ccworklist.addAll(0, ccworklist_msg);
		}
		
		// lastid counts the pinned rows at the head after comparator_top, so message rows are
		// inserted right after them. Example: two pinned rows place the first message row at index
		// 2.
		int lastid = 0;
		if (this.doworklist.size() > 0) {
			Collections.sort(this.doworklist, this.comparator_top);
			for (WorkList item_1 : this.doworklist) {
				if (item_1.gettoptime() > 0) {
					lastid++;
				} else {
					break;
				}
			}
		}

		if (doworklist_msg != null && doworklist_msg.size() > 0) {
			Collections.sort(doworklist_msg, this.comparator_msg);
			doworklist.addAll(lastid, doworklist_msg);
		}
		// Notes are inserted last, so up to three notes sit ahead of pinned and message rows.
		addTop3NoteToDoWorkList(true);
		doworklist_msg = null;
		ccworklist_msg = null;
		
		// The listener receives no result and reads the lists through the getters.
		if (mGetWorkDoneListener != null) {
			mGetWorkDoneListener.getdone();
		}
		log_w("gettodayworks   done");
	}

    /**
     * 将前3条备忘录放在“待办工作”列表中
     */
	private void addTop3NoteToDoWorkList(boolean add) {
	    // With add true, inserts the first three notes at indexes 0 to 2 in mynoteslist order;
	    // with add false, removes the head row once per note, up to three times, which undoes an
	    // earlier add only if nothing was inserted ahead of the notes since.
	    if (mynoteslist != null && !mynoteslist.isEmpty()) {
		int i = 0;
		for (NoteInfo note : mynoteslist) {
		    if (i >= 3) {
			break;
		    }
		    if (add) {
			doworklist.add(i, new WorkList(note));
		    } else {
			doworklist.remove(0);
		    }
		    i++;
		}
	    }
	}
	
	/**
	 * Newest first by string comparison: category "8" rows use deal_time, all others create_time,
	 * and the sign is reversed so a later time sorts earlier. Both times must be non-null.
	 */
	private Comparator<WorkList> comparator_creat = new Comparator<WorkList>() {
		@Override
		public int compare(WorkList lhs, WorkList rhs) {
			String time1, time2;
			if ("8".equals(lhs.category)) {
				time1 = lhs.deal_time;
			} else {
				time1 = lhs.create_time;
			}
			if ("8".equals(rhs.category)) {
				time2 = rhs.deal_time;
			} else {
				time2 = rhs.create_time;
			}
			return time2.compareTo(time1) > 0 ? 1 : ((time2.compareTo(time1) == 0) ? 0 : -1);
		}
	};

	/**
	 * Newest message first, using the shifted received times; only categories "7" and "2" read a
	 * time, so any other category, or an id with no recorded time, compares as 0 and sorts after
	 * rows that have one.
	 */
	private Comparator<WorkList> comparator_msg = new Comparator<WorkList>() {
		@Override
		public int compare(WorkList lhs, WorkList rhs) {
			int time1 = 0, time2 = 0;
			if ("7".equals(lhs.category)) {
				time1 = reportMsgTimeArray.get(lhs.id);
			} else if ("2".equals(lhs.category)) {
				time1 = workMsgTimeArray.get(lhs.id);
			}
			if ("7".equals(rhs.category)) {
				time2 = reportMsgTimeArray.get(rhs.id);
			} else if ("2".equals(rhs.category)) {
				time2 = workMsgTimeArray.get(rhs.id);
			}
			return time2 > time1 ? 1 : ((time2 == time1) ? 0 : -1);
		}
	};

	/**
	 * A larger top time sorts first, so pinned rows lead; ties fall back to the newest of
	 * deal_time, sort_time or create_time, taking the first value that isNull accepts.
	 */
	private Comparator<WorkList> comparator_top = new Comparator<WorkList>() {
		@Override
		public int compare(WorkList lhs, WorkList rhs) {
			int gettoptime = lhs.gettoptime();
			int gettoptime2 = rhs.gettoptime();
			String time1 = lhs.deal_time;
			if (isNull(time1)) {
				time1 = lhs.sort_time;
			}
			if (isNull(time1)) {
				time1 = lhs.create_time;
			}
			
			String time2 = rhs.deal_time;
			if (isNull(time2)) {
				time2 = rhs.sort_time;
			}
			if (isNull(time2)) {
				time2 = rhs.create_time;
			}
			return gettoptime2 > gettoptime ? 1 : gettoptime2 < gettoptime ? -1
					: time2.compareTo(time1) > 0 ? 1 : ((time2.compareTo(time1) == 0) ? 0 : -1);
		}
	};

	/**
	 * Linear search of the application's reports; returns a new WorkList wrapper, or null when no
	 * report matches.
	 */
	private WorkList getreportbyid(int id) {

		ArrayList<Report> reportslist = mapplication.getdbreports();
		if (reportslist != null && reportslist.size() > 0) {
			for (Report item : reportslist) {
				if (item.id == id) {
					return new WorkList(item);
				}
			}
		}
		return null;
	}

	/**
	 * Creates the work client on first use and returns the row for that id.
	 */
	private WorkList getworkbyid(int id) {
		if (mWorkDBClient == null) {
			mWorkDBClient = WorkDBClient.get(appContext, myuid);
		}
		return mWorkDBClient.select(String.valueOf(id), myuid);
	}

	/**
	 * Returns every row sharing the given multi_task_id.
	 */
	private ArrayList<WorkList> getworksbyid(int id) {
		if (mWorkDBClient == null) {
			mWorkDBClient = WorkDBClient.get(appContext, myuid);
		}
		return mWorkDBClient.select_bymulid(String.valueOf(id), myuid);
	}

	/**
	 * Removes from ccworklist every row whose is_ignore is set and not "0".
	 */
	private void sortnocc() {
		if (ccworklist.size() > 0) {
			ArrayList<Integer> ale = new ArrayList<Integer>();
			int i = 0;
			for (WorkList w : ccworklist) {
				String is_ignore = w.is_ignore;
				if (!isNull(is_ignore) && !"0".equals(is_ignore)) {
					ale.add(i);
				}
				i++;
			}
			if (ale.size() > 0) {
				// Removes from the highest index down, so earlier removals do not shift the
				// indexes still to come; i is an int, so remove(int) by index is called rather
				// than remove(Object). Example: indexes [1, 4] remove 4, then 1.
				for (int j = ale.size() - 1; j >= 0; j--) {
					i = ale.get(j);
					ccworklist.remove(i);
				}
			}
		}
	}

	/**
	 * Replaces the field's list, and the next gettodayworks clears and refills the list passed in.
	 */
	public void setDoworklist(ArrayList<WorkList> doworklist) {
		this.doworklist = doworklist;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<WorkList> get_dolist() {
		return doworklist;
	}
	
	public void setCcworklist(ArrayList<WorkList> ccworklist) {
		this.ccworklist = ccworklist;
	}

	public ArrayList<WorkList> get_cclist() {
		return ccworklist;
	}

	public void setWaitworklist(ArrayList<WorkList> waitworklist) {
		this.waitworklist = waitworklist;
	}

	public ArrayList<WorkList> get_waitlist() {
		return waitworklist;
	}
	

	public void setWaitreportlist(ArrayList<WorkList> waitreportlist) {
		this.waitreportlist = waitreportlist;
	}

	public ArrayList<WorkList> get_waitreportlist() {
		return waitreportlist;
	}

	/**
	 * onSuccess clears and refills whichever array is set here, so an array passed in becomes the
	 * target of later counts.
	 */
	public void setWorkMsgArray(SparseIntArray workMsgArray) {
		this.workMsgArray = workMsgArray;
	}

	public SparseIntArray getWorkMsgArray() {
		return workMsgArray;
	}

	public void setApproveMsgArray(LongSparseArray<Integer> approveMsgArray) {
		this.approveMsgArray = approveMsgArray;
	}

	public LongSparseArray<Integer> getApproveMsgArray() {
		return approveMsgArray;
	}

	public void setReportMsgArray(SparseIntArray reportMsgArray) {
		this.reportMsgArray = reportMsgArray;
	}
	
	public void setOKRScoreMsgArray(SparseIntArray srray) {
		this.OKRScoreMsgArray = srray;
	}
	
	public void setOKRReplyMsgArray(SparseIntArray srray) {
		this.OKRReplyMsgArray = srray;
	}

	public SparseIntArray getReportMsgArray() {
		return reportMsgArray;
	}

	/**
	 * Clears the map, keeping the instance when it exists, then copies both arrays in; on a shared
	 * key the entry from srray2 wins.
	 */
	public void setMulti_works_map(SparseArray<ArrayList<WorkList>> srray, SparseArray<ArrayList<WorkList>> srray2) {
		if (multi_works_map == null) {
			multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
		} else {
			multi_works_map.clear();
		}
		int ss = 0;
		if (srray != null) {
			ss = srray.size();
		}
		if (ss > 0) {
			for (int ll = 0; ll < ss; ll++) {
				multi_works_map.put(srray.keyAt(ll), srray.valueAt(ll));
			}
		}
		ss = 0;
		if (srray2 != null) {
			ss = srray2.size();
		}
		if (ss > 0) {
			for (int ll = 0; ll < ss; ll++) {
				multi_works_map.put(srray2.keyAt(ll), srray2.valueAt(ll));
			}
		}
	}

	public SparseArray<ArrayList<WorkList>> getmulti_works_map() {
		return multi_works_map;
	}

	/**
	 * Same merge for the sending groups, keyed by long.
	 */
	public void setMulti_sendingworks_map(LongSparseArray<ArrayList<WorkList>> srray, LongSparseArray<ArrayList<WorkList>> srray2) {
		if (multi_sendingworks_map == null) {
			multi_sendingworks_map = new LongSparseArray<ArrayList<WorkList>>(3);
		} else {
			multi_sendingworks_map.clear();
		}
		int ss = 0;
		if (srray != null) {
			ss = srray.size();
		}
		if (ss > 0) {
			for (int ll = 0; ll < ss; ll++) {
				multi_sendingworks_map.put(srray.keyAt(ll), srray.valueAt(ll));
			}
		}
		
		ss = 0;
		if (srray2 != null) {
			ss = srray2.size();
		}
		if (ss > 0) {
			for (int ll = 0; ll < ss; ll++) {
				multi_sendingworks_map.put(srray2.keyAt(ll), srray2.valueAt(ll));
			}
		}
	}

	public LongSparseArray<ArrayList<WorkList>> getmulti_sendingworks_map() {
		return multi_sendingworks_map;
	}

	/**
	 * Only affects later calls; mWorkDBClient and mtodayClient, once created, are not recreated
	 * when this changes.
	 */
	public void setMyuid(String myuid) {
		this.myuid = myuid;
	}

	public String getMyuid() {
		return myuid;
	}
	
	/**
	 * Every outcome, including a rejected token and an error, goes on to fetch messages, so a run
	 * continues whether or not the connection succeeds; onSuccess first sleeps 1000 ms on the
	 * callback's thread.
	 */
	private void connect_RongIM(String token) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				getsysmsgs_fortoday_2();
			}
			
			@Override
			public void onSuccess(String userId) {
				SystemClock.sleep(1000);
				getsysmsgs_fortoday_2();
			}
			
			@Override
			public void onError(ErrorCode errorCode) {
				//RongYun 连接失败，可尝试再次连接，也可只试试拉消息
				getsysmsgs_fortoday_2();
			}
		});
	}
}
