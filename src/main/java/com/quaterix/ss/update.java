/*
 * Checks a remote XML feed for per-section item counts in the background. When any count has grown
 * since the last run, it posts one notification listing the sections that grew. doInBackground
 * picks one of two fetch branches from the connection detectors, parses every <stat> element into
 * the shared map resultp1 and records success or failure in connectionStatus. onPostExecute runs
 * on the UI thread: it compares each fetched count with the one stored in AppPreferences, stores
 * any larger count and builds label text. notifySectionsUpdated posts that text with a dismiss
 * action and an open action, using the manager that onPreExecute obtains.
 */
package com.quaterix.ss;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quaterix.saver.ButtonReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An AsyncTask instance can be executed only once, so each check needs a new update. Fields such
 * as doc, resultp1 and connectionStatus carry results from doInBackground to onPostExecute.
 */
public class update extends AsyncTask<Void, Void, Void> {
	/**
	 * Id under which the notification is posted. Reposting with it replaces the earlier
	 * notification, and it is also passed to ButtonReceiver as the notificationId extra.
	 */
	private final int NOTIFICATION_ID2 = 2;
	public static final String TAG = "connection";
	Context context;
	/**
	 * Stays 0 after a fetch that raised no caught failure. It becomes 1 when no connection branch
	 * applied, parsing failed or no document was built; onPostExecute acts only on 0.
	 */
	int connectionStatus;
	static String url1 = "http://updates.example/publish/xml/upd.xml";

	static String url2 = "http://updates.example/publish/xml/upd.xml";
	/**
	 * Each TITLE value names a section and serves as its key in resultp1 and in the stored
	 * preferences.
	 */
	static String TITLEJ = "titlej";
	static String TITLEK = "titlek";
	static String TITLEL = "titlel";
	static String TITLEM = "titlem";
	static String TITLEN = "titlen";
	static String TITLEP = "titlep";
	static String TITLEV = "titlev";
	static String TITLELH = "titlelh";
	static String TITLENLO = "titlenlo";
	static String TITLEKZD = "titlekzd";
	/**
	 * Static per-section results. After onPostExecute each holds either the "0" marker or a label
	 * with the growth, and every later run overwrites them.
	 */
	static String sTITLEJ = "0";
	static String sTITLEK = "0";
	static String sTITLEL = "0";
	static String sTITLEM = "0";
	static String sTITLEN = "0";
	static String sTITLEP = "0";
	static String sTITLEV = "0";
	static String sTITLELH = "0";
	static String sTITLENLO = "0";
	static String sTITLEKZD = "0";
	/**
	 * Difference between the fetched count and the stored count for each section; only a positive
	 * value produces a label.
	 */
	int pTITLEJ;
	int pTITLEK;
	int pTITLEL;
	int pTITLEM;
	int pTITLEN;
	int pTITLEP;
	int pTITLEV;
	int pTITLELH;
	int pTITLENLO;
	int pTITLEKZD;
	/**
	 * Joined text of the last posted notification, kept static so it outlives this task.
	 */
	public static String lastNotificationText;
	SharedPreferences preferences;
	/**
	 * Only stores the context; the manager and builder are created later in onPreExecute.
	 */
	public update(Context context) {
		this.context = context;
	}
	/**
	 * Set only by a successful getDomElement call in doInBackground, so it stays null when parsing
	 * throws.
	 */
	private Document doc;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	/**
	 * Runs on the UI thread before doInBackground. notificationManager must exist before
	 * onPostExecute may call notifySectionsUpdated.
	 */
	protected void onPreExecute() {

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		super.onPreExecute();
	}

	
	/**
	 * One map is reused for every <stat> element, so each put overwrites the previous value and
	 * the map ends up holding the last element's values. onPostExecute reads only this map.
	 */
	HashMap<String, String> resultp1 = new HashMap<String, String>();
	/**
	 * Every entry added is the same resultp1 reference, and the list stays null when neither
	 * connection branch runs.
	 */
	ArrayList<HashMap<String, String>> arraylist1;
	@Override
	protected Void doInBackground(Void... params) {

		ConnectionDetector cd = new ConnectionDetector(
				context.getApplicationContext());
		ConnectionDetectorx cdx = new ConnectionDetectorx(
				context.getApplicationContext());
		// The single & evaluates both detectors every time, and this branch needs both to report a
		// connection.
		if (((cdx.isConnectingToInternet() & cd.isConnectingToInternet()))) {
			// CONNEXION HTTP URL1
			arraylist1 = new ArrayList<HashMap<String, String>>();
			connectionStatus = 0;
			XMLParser parser = new XMLParser();
			// A null result skips parsing entirely, leaving connectionStatus at 0 and resultp1
			// empty.
			String xml = parser.getXmlFromUrl(url1); // getting XML
			if (xml != null) {
				try {
					doc = parser.getDomElement(xml); // getting DOM element
				} catch (Exception e) {
					
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					// On a parse failure the map is filled with "0" for every section and added
					// ten times. Setting connectionStatus to 1 keeps onPostExecute from using
					// these values.
					for (int j = 0; j < 10; j++) {
						connectionStatus = 1;
						resultp1.put(TITLEJ, "0");
						resultp1.put(TITLEK, "0");
						resultp1.put(TITLEL, "0");
						resultp1.put(TITLEM, "0");
						resultp1.put(TITLEN, "0");
						resultp1.put(TITLEP, "0");
						resultp1.put(TITLEV, "0");
						resultp1.put(TITLELH, "0");
						resultp1.put(TITLENLO, "0");
						resultp1.put(TITLEKZD, "0");
						arraylist1.add(resultp1);
					}
				} catch (Error e2) {

					// Error subclasses get the same fallback as the Exception case above.
					Log.e("Error", e2.getMessage());
					e2.printStackTrace();
					for (int j = 0; j < 10; j++) {
						connectionStatus = 1;
						resultp1.put(TITLEJ, "0");
						resultp1.put(TITLEK, "0");
						resultp1.put(TITLEL, "0");
						resultp1.put(TITLEM, "0");
						resultp1.put(TITLEN, "0");
						resultp1.put(TITLEP, "0");
						resultp1.put(TITLEV, "0");
						resultp1.put(TITLELH, "0");
						resultp1.put(TITLENLO, "0");
						resultp1.put(TITLEKZD, "0");
						arraylist1.add(resultp1);
					}

				}

				// doc is still null here when getDomElement threw, so this block is skipped and
				// the check below sets status 1.
				if (doc != null) {
					try {
						// With no <stat> elements the loop adds nothing, the map stays empty and
						// connectionStatus remains 0.
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all item nodes <stat>
						for (int i = 0; i < nl.getLength(); i++) {

							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value

							Log.wtf("getValue", TITLEJ);
							resultp1
									.put(TITLEJ, parser.getValue(e, TITLEJ));
							resultp1
									.put(TITLEK, parser.getValue(e, TITLEK));
							resultp1
									.put(TITLEL, parser.getValue(e, TITLEL));
							resultp1
									.put(TITLEM, parser.getValue(e, TITLEM));
							resultp1
									.put(TITLEN, parser.getValue(e, TITLEN));
							resultp1
									.put(TITLEP, parser.getValue(e, TITLEP));
							resultp1
									.put(TITLEV, parser.getValue(e, TITLEV));
							resultp1.put(TITLELH,
									parser.getValue(e, TITLELH));
							resultp1.put(TITLENLO,
									parser.getValue(e, TITLENLO));
							resultp1.put(TITLEKZD,
									parser.getValue(e, TITLEKZD));
							// adding HashList to ArrayList
							arraylist1.add(resultp1);

						}
					} catch (Exception e) {

						Log.e("Error", e.getMessage());
						e.printStackTrace();
						for (int j = 0; j < 10; j++) {
							connectionStatus = 1;
							resultp1.put(TITLEJ, "0");
							resultp1.put(TITLEK, "0");
							resultp1.put(TITLEL, "0");
							resultp1.put(TITLEM, "0");
							resultp1.put(TITLEN, "0");
							resultp1.put(TITLEP, "0");
							resultp1.put(TITLEV, "0");
							resultp1.put(TITLELH, "0");
							resultp1.put(TITLENLO, "0");
							resultp1.put(TITLEKZD, "0");
							arraylist1.add(resultp1);
						}
					} catch (Error e2) {

						Log.e("Error", e2.getMessage());
						e2.printStackTrace();
						for (int j = 0; j < 10; j++) {
							connectionStatus = 1;
							resultp1.put(TITLEJ, "0");
							resultp1.put(TITLEK, "0");
							resultp1.put(TITLEL, "0");
							resultp1.put(TITLEM, "0");
							resultp1.put(TITLEN, "0");
							resultp1.put(TITLEP, "0");
							resultp1.put(TITLEV, "0");
							resultp1.put(TITLELH, "0");
							resultp1.put(TITLENLO, "0");
							resultp1.put(TITLEKZD, "0");
							arraylist1.add(resultp1);
						}

					}
				}
				// Covers a parse that returned no document without throwing, as well as the caught
				// failures above.
				if (doc == null) {
					connectionStatus = 1;
				}
			}
		} else if (!cdx.isConnectingToInternet() & cd.isConnectingToInternet()
				& new ConnectionDetectorx2(context.getApplicationContext()).isConnectingToInternet()) {
			// CONNEXION  HTTP URL2
			arraylist1 = new ArrayList<HashMap<String, String>>();
			// Reached only when cdx reports no connection while cd and ConnectionDetectorx2 both
			// report one. It then repeats the first branch's steps with url2.
			connectionStatus = 0;
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url2); // getting XML
			if (xml != null) {
				try {
					doc = parser.getDomElement(xml); // getting DOM element
				} catch (Exception e) {
					
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					for (int j = 0; j < 10; j++) {
						connectionStatus = 1;
						resultp1.put(TITLEJ, "0");
						resultp1.put(TITLEK, "0");
						resultp1.put(TITLEL, "0");
						resultp1.put(TITLEM, "0");
						resultp1.put(TITLEN, "0");
						resultp1.put(TITLEP, "0");
						resultp1.put(TITLEV, "0");
						resultp1.put(TITLELH, "0");
						resultp1.put(TITLENLO, "0");
						resultp1.put(TITLEKZD, "0");
						arraylist1.add(resultp1);
					}
				} catch (Error e2) {

					Log.e("Error", e2.getMessage());
					e2.printStackTrace();
					for (int j = 0; j < 10; j++) {
						connectionStatus = 1;
						resultp1.put(TITLEJ, "0");
						resultp1.put(TITLEK, "0");
						resultp1.put(TITLEL, "0");
						resultp1.put(TITLEM, "0");
						resultp1.put(TITLEN, "0");
						resultp1.put(TITLEP, "0");
						resultp1.put(TITLEV, "0");
						resultp1.put(TITLELH, "0");
						resultp1.put(TITLENLO, "0");
						resultp1.put(TITLEKZD, "0");
						arraylist1.add(resultp1);
					}

				}

				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all item nodes <stat>
						for (int i = 0; i < nl.getLength(); i++) {

							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value

							Log.wtf("getValue", TITLEJ);
							resultp1
									.put(TITLEJ, parser.getValue(e, TITLEJ));
							resultp1
									.put(TITLEK, parser.getValue(e, TITLEK));
							resultp1
									.put(TITLEL, parser.getValue(e, TITLEL));
							resultp1
									.put(TITLEM, parser.getValue(e, TITLEM));
							resultp1
									.put(TITLEN, parser.getValue(e, TITLEN));
							resultp1
									.put(TITLEP, parser.getValue(e, TITLEP));
							resultp1
									.put(TITLEV, parser.getValue(e, TITLEV));
							resultp1.put(TITLELH,
									parser.getValue(e, TITLELH));
							resultp1.put(TITLENLO,
									parser.getValue(e, TITLENLO));
							resultp1.put(TITLEKZD,
									parser.getValue(e, TITLEKZD));
							// adding HashList to ArrayList
							arraylist1.add(resultp1);

						}
					} catch (Exception e) {

						Log.e("Error", e.getMessage());
						e.printStackTrace();
						for (int j = 0; j < 10; j++) {
							connectionStatus = 1;
							resultp1.put(TITLEJ, "0");
							resultp1.put(TITLEK, "0");
							resultp1.put(TITLEL, "0");
							resultp1.put(TITLEM, "0");
							resultp1.put(TITLEN, "0");
							resultp1.put(TITLEP, "0");
							resultp1.put(TITLEV, "0");
							resultp1.put(TITLELH, "0");
							resultp1.put(TITLENLO, "0");
							resultp1.put(TITLEKZD, "0");
							arraylist1.add(resultp1);
						}
					} catch (Error e2) {

						Log.e("Error", e2.getMessage());
						e2.printStackTrace();
						for (int j = 0; j < 10; j++) {
							connectionStatus = 1;
							resultp1.put(TITLEJ, "0");
							resultp1.put(TITLEK, "0");
							resultp1.put(TITLEL, "0");
							resultp1.put(TITLEM, "0");
							resultp1.put(TITLEN, "0");
							resultp1.put(TITLEP, "0");
							resultp1.put(TITLEV, "0");
							resultp1.put(TITLELH, "0");
							resultp1.put(TITLENLO, "0");
							resultp1.put(TITLEKZD, "0");
							arraylist1.add(resultp1);
						}

					}
				}
				if (doc == null) {
					connectionStatus = 1;
				}
			}
		} else {
			// No branch applied, so nothing is fetched and onPostExecute will post nothing.
			connectionStatus = 1;
		}
		

		// Results travel to onPostExecute through fields, not through this return value.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The keys are the same tag names used in the XML.
		preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
		// Nothing is shown or stored unless the fetch finished with status 0.
		if (connectionStatus == 0) {
			try {
				//get new Chapter Animals
				sTITLEJ = resultp1.get(TITLEJ);
				// Example: a fetched titlej of 25 with nothing stored yet gives 25 - 22 = 3,
				// producing a label with + 3 and storing 25. The next run with 25 gives 0 and the
				// marker "0". A missing key makes Integer.valueOf throw NumberFormatException,
				// which the Exception catch below handles.
				pTITLEJ = Integer.valueOf(sTITLEJ)
						- preferences.getInt(TITLEJ, 22);
				if (pTITLEJ > 0) {
					sTITLEJ = " Животные" + " + "
							+ String.valueOf(pTITLEJ).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEJ,
							Integer.valueOf(resultp1
									.get(TITLEJ)));
					// commit writes synchronously on the UI thread. Each section commits on its
					// own, so sections handled before a later exception keep their new stored
					// counts.
					ed.commit();
				} else {
					sTITLEJ = "0";
				}
				//get new Chapter Space
				sTITLEK = resultp1.get(TITLEK);
				// The same compare, label and store steps repeat for each section, each with its
				// own default for a count never stored.
				pTITLEK = Integer.valueOf(sTITLEK)
						- preferences.getInt(TITLEK, 47);
				if (pTITLEK > 0) {
					sTITLEK = " Космос" + " + "
							+ String.valueOf(pTITLEK).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEK,
							Integer.valueOf(resultp1
									.get(TITLEK)));
					ed.commit();
				} else {
					sTITLEK = "0";
				}
				//get new Chapter People
				sTITLEL = resultp1.get(TITLEL);
				pTITLEL = Integer.valueOf(sTITLEL)
						- preferences.getInt(TITLEL, 19);
				if (pTITLEL > 0) {
					sTITLEL = " Люди" + " + "
							+ String.valueOf(pTITLEL).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEL, Integer.valueOf(resultp1
							.get(TITLEL)));
					ed.commit();
				} else {
					sTITLEL = "0";
				}
				//get new Chapter Science
				sTITLEN = resultp1.get(TITLEN);
				// Section N is processed before M here, but the joined text below still places M
				// before N.
				pTITLEN = Integer.valueOf(sTITLEN)
						- preferences.getInt(TITLEN, 25);
				if (pTITLEN > 0) {
					sTITLEN = " Наука" + " + "
							+ String.valueOf(pTITLEN).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEN,
							Integer.valueOf(resultp1
									.get(TITLEN)));
					ed.commit();
				} else {
					sTITLEN = "0";
				}
				//get new Chapter Mystic
				sTITLEM = resultp1.get(TITLEM);
				pTITLEM = Integer.valueOf(sTITLEM)
						- preferences.getInt(TITLEM, 33);
				if (pTITLEM > 0) {
					sTITLEM = " Мистика" + " + "
							+ String.valueOf(pTITLEM).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEM,
							Integer.valueOf(resultp1
									.get(TITLEM)));
					ed.commit();
				} else {
					sTITLEM = "0";
				}
				//get new Chapter Nature
				sTITLEP = resultp1.get(TITLEP);
				pTITLEP = Integer.valueOf(sTITLEP)
						- preferences.getInt(TITLEP, 19);
				if (pTITLEP > 0) {
					sTITLEP = " Природа" + " + "
							+ String.valueOf(pTITLEP).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEP,
							Integer.valueOf(resultp1
									.get(TITLEP)));
					ed.commit();
				} else {
					sTITLEP = "0";
				}
				//get new Chapter V
				sTITLEV = resultp1.get(TITLEV);
				pTITLEV = Integer.valueOf(sTITLEV)
						- preferences.getInt(TITLEV, 8);
				if (pTITLEV > 0) {
					sTITLEV = " Выживание" + " + "
							+ String.valueOf(pTITLEV).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEV,
							Integer.valueOf(resultp1
									.get(TITLEV)));
					ed.commit();
				} else {
					sTITLEV = "0";
				}
				//get new Chapter LifeHacks
				sTITLELH = resultp1.get(TITLELH);
				pTITLELH = Integer.valueOf(sTITLELH)
						- preferences.getInt(TITLELH, 30);
				if (pTITLELH > 0) {
					sTITLELH = " Лайфхак" + " + "
							+ String.valueOf(pTITLELH).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLELH,
							Integer.valueOf(resultp1
									.get(TITLELH)));
					ed.commit();
				} else {
					sTITLELH = "0";
				}
				//get new Chapter NLO
				sTITLENLO = resultp1.get(TITLENLO);
				pTITLENLO = Integer.valueOf(sTITLENLO)
						- preferences.getInt(TITLENLO, 10);
				if (pTITLENLO > 0) {
					sTITLENLO = " НЛО" + " + "
							+ String.valueOf(pTITLENLO).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLENLO,
							Integer.valueOf(resultp1
									.get(TITLENLO)));
					ed.commit();
				} else {
					sTITLENLO = "0";
				}
				//get new Chapter HowDoIt
				sTITLEKZD = resultp1.get(TITLEKZD);
				pTITLEKZD = Integer.valueOf(sTITLEKZD)
						- preferences.getInt(TITLEKZD, 11);
				if (pTITLEKZD > 0) {
					sTITLEKZD = " Как это сделано" + " + "
							+ String.valueOf(pTITLEKZD).trim() + " ";
					// store new Chapter Index
					SharedPreferences.Editor ed = preferences.edit();
					ed.putInt(TITLEKZD,
							Integer.valueOf(resultp1
									.get(TITLEKZD)));
					ed.commit();
				} else {
					sTITLEKZD = "0";
				}
			} catch (Error e2) {

				// Any failure resets all ten results to "0", so no notification is posted for this
				// run.
				Log.e("Error", e2.getMessage());
				e2.printStackTrace();
				sTITLEJ = "0";
				sTITLEK = "0";
				sTITLEL = "0";
				sTITLEM = "0";
				sTITLEN = "0";
				sTITLEP = "0";
				sTITLEV = "0";
				sTITLELH = "0";
				sTITLENLO = "0";
				sTITLEKZD = "0";
			} catch (Exception e) {

				Log.e("Error Exception", e.getMessage());
				e.printStackTrace();
				sTITLEJ = "0";
				sTITLEK = "0";
				sTITLEL = "0";
				sTITLEM = "0";
				sTITLEN = "0";
				sTITLEP = "0";
				sTITLEV = "0";
				sTITLELH = "0";
				sTITLENLO = "0";
				sTITLEKZD = "0";
			}
			// A section counts as changed when its field no longer holds the "0" literal assigned
			// above. Any label built from a positive difference is a different string.
			if ((sTITLEJ != "0") || (sTITLEK != "0") || (sTITLEL != "0")
					|| (sTITLEN != "0") || (sTITLEM != "0") || (sTITLEP != "0")
					|| (sTITLEV != "0") || (sTITLELH != "0")
					|| (sTITLENLO != "0") || (sTITLEKZD != "0")) {
				// Unchanged sections become empty strings, so only labels with growth appear in
				// the joined text.
				if (sTITLEK == "0") {sTITLEK = "";}
				if (sTITLEJ == "0") {sTITLEJ = "";}
				if (sTITLEL == "0") {sTITLEL = "";}
				if (sTITLEN == "0") {sTITLEN = "";}
				if (sTITLEM == "0") {sTITLEM = "";}
				if (sTITLEP == "0") sTITLEP = "";
				if (sTITLEV == "0") sTITLEV = "";
				if (sTITLELH == "0") sTITLELH = "";
				if (sTITLENLO == "0") sTITLENLO = "";
				if (sTITLEKZD == "0") sTITLEKZD = "";
					// Labels begin and end with a space, so joined sections stay apart, e.g. " A +
					// 3  B + 1 ".
					lastNotificationText = sTITLEJ+sTITLEK + sTITLEL
							+ sTITLEM + sTITLEN + sTITLEP + sTITLEV + sTITLELH
							+ sTITLENLO + sTITLEKZD;
					notifySectionsUpdated(lastNotificationText);
			}
			
		}
	}

	
	public void notifySectionsUpdated(String notificationText) {
		// A fresh builder replaces the one from onPreExecute. The two add methods below attach
		// actions to this field, so it must be assigned before they run.
		builder = new NotificationCompat.Builder(context);
		builder.setTicker("Новые публикацыи")
				.setContentTitle("Обновлены разделы")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon);
		// Uses the device's default notification sound.
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(alarmSound);
		// Blinks the light blue, 3000 ms on and 3000 ms off, on devices that have a notification
		// light.
		builder.setLights(Color.BLUE, 3000, 3000);
		addCancelAction();
		addOpenAction();
		// Posting under the same id replaces any earlier notification from this class.
		notificationManager.notify(NOTIFICATION_ID2, builder.build());
	}
	/**
	 * Adds the dismiss action, a broadcast to ButtonReceiver that carries the notification id.
	 */
	private void addCancelAction() {
		Intent buttonIntent = new Intent(context, ButtonReceiver.class);
		buttonIntent.putExtra("notificationId", NOTIFICATION_ID2);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent and
		// creates a new one with the current extra.
		PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, 0,
				buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.addAction(R.drawable.close, "Не интересно", btPendingIntent);
	}

	/**
	 * Adds the open action, which starts the launcher activity through a MAIN and LAUNCHER intent.
	 */
	private void addOpenAction() {
		Intent intent = new Intent(context, launcher.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		builder.addAction(R.drawable.eye1, "Посмотреть", pendingIntent);

	}

}
