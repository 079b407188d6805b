/*
 * Keeps a map from package name to parsed card package details, fills it at construction and
 * updates it as packages change. The private constructor runs once through getInstance. It
 * registers a package broadcast receiver and then scans the app's own package and every package
 * with an activity for ACTION_CARD. Each package is read from its CardPackageInfo.xml asset
 * through parseCardPackageInfo, parseCardInfo and parseArgsInfo. The map and the listener list are
 * guarded by mLock. Listeners hear of adds, removals and replacements, and getCardPackageInfos
 * hands out a shallow copy of the map.
 */
package com.cysanix.cfw.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cysanix.cfw.ICardPackageManager;
import com.cysanix.cfw.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 설치된 카드 패키지를 검색하고, 패키지 추가/삭제/변경을 감지하여 카드 패키지 정보를 관리한다.
 * 카드 개발자들은 CardPackageManager 클래스를 통해 설치된 카드 패키지 정보를 가져올 수 있다.
 */
public class CardPackageManager implements ICardPackageManager {
	/**
	 * Intent action an activity must handle for its package to be found by scanCardPackages. The
	 * receiver does not use it: it accepts any package that has the asset.
	 */
	public static final String ACTION_CARD = "com.cysanix.card.CARD2";
	/**
	 * Asset read from each card package's own resources. A package without it makes am.open throw
	 * IOException, so no entry is created for it.
	 */
	private static final String CARD_INFO_ASSET = "CardPackageInfo.xml";
	private static final String TAG = "CardPackageManager";

	/**
	 * Set once by getInstance and never cleared, so the receiver registered in the constructor
	 * stays registered for the process lifetime.
	 */
	private static CardPackageManager sInstance = null;

	/**
	 * Keyed by package name, so a package has at most one entry and reparsing it replaces the old
	 * value. Reads and writes outside the constructor's scan take mLock.
	 */
	private HashMap<String, CardPackageInfo> mCardPackageInfos = new HashMap<String, CardPackageInfo>();

	/**
	 * Held under mLock. addUpdateListener keeps it free of duplicates by equals.
	 */
	private ArrayList<UpdateListener> mUpdateListeners = new ArrayList<UpdateListener>();

	/**
	 * One lock for both the package map and the listener list, so a change and its listener
	 * callbacks happen as one step.
	 */
	private Object mLock = new Object();

	private Context mContext;
	private PackageManager mPm;

	/**
	 * CardPackageManager.UpdateListener는 카드 패키지 추가, 삭제 또는 변경 시에 콜백 메소드가 실행되는 리스너
	 */
	public static abstract class UpdateListener {
		/**
		 * 카드 패키지가 추가된 경우 실행되는 메소드
		 * @param cardPackageInfo 추가된 카드 패키지 정보입니다.
		 */
		public void onPackageAdded(CardPackageInfo cardPackageInfo) {
		};

		/**
		 * 카드 패키지가 삭제된 경우 실행되는 메소드
		 * @param cardPackageInfo 삭제된 카드 패키지 정보입니다.
		 */
		public void onPackageRemoved(CardPackageInfo cardPackageInfo) {
		};

		/**
		 * 카드 패키지가 변경된 경우 실행되는 메소드
		 * @param cardPackageInfo 변경된 카드 패키지 정보입니다.
		 */
		public void onPackageReplaced(CardPackageInfo cardPackageInfo) {
		};
	}

	/**
	 * Keeps the map in step with installs, removals and updates. It runs on the thread that
	 * delivers broadcasts to the application context.
	 */
	public BroadcastReceiver mPackageBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// For package broadcasts the data is a package: URI whose scheme-specific part is the
			// package name.
			String packageName = intent.getData().getEncodedSchemeSpecificPart();

			try {
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					// During an update the system also sends REMOVED and ADDED with
					// EXTRA_REPLACING true, before REPLACED. Skipping those leaves the update to
					// the REPLACED branch, so listeners get one onPackageReplaced rather than a
					// removal followed by an add.
					if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
						synchronized (mLock) {
							// Called for every newly added package, not only card packages. A
							// package with no asset throws IOException, which lands in the catch
							// below, so nothing is stored or announced.
							CardPackageInfo cardPackageInfo = createCardPackageInfo(packageName);

							if (cardPackageInfo != null) {
								mCardPackageInfos.put(packageName, cardPackageInfo);

								// Callbacks run while mLock is held. A callback that adds or
								// removes a listener would change mUpdateListeners while this loop
								// iterates over it.
								for (UpdateListener l : mUpdateListeners) {
									l.onPackageAdded(cardPackageInfo);
								}
							}
						}
					}
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
						synchronized (mLock) {
							// Only packages already in the map are announced, so removing an
							// unrelated app makes no callback.
							if (mCardPackageInfos.containsKey(packageName)) {
								CardPackageInfo cardPackageInfo = mCardPackageInfos.remove(packageName);

								for (UpdateListener l : mUpdateListeners) {
									l.onPackageRemoved(cardPackageInfo);
								}
							}
						}
					}
				} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
					synchronized (mLock) {
						// The new version is parsed again from scratch. If it no longer has the
						// asset, the exception skips the put, and the old entry stays in the map
						// unchanged.
						CardPackageInfo cardPackageInfo = createCardPackageInfo(packageName);

						if (cardPackageInfo != null) {
							mCardPackageInfos.put(packageName, cardPackageInfo);

							for (UpdateListener l : mUpdateListeners) {
								l.onPackageReplaced(cardPackageInfo);
							}
						}
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Adding the same listener twice has no effect, so each listener gets at most one call per
	 * event.
	 */
	public void addUpdateListener(UpdateListener l) {
		synchronized (mLock) {
			if (!mUpdateListeners.contains(l)) {
				mUpdateListeners.add(l);
			}
		}
	}

	/**
	 * Removes the first element equal to l. Passing a listener that was never added does nothing.
	 */
	public void removeUpdateListener(UpdateListener l) {
		synchronized (mLock) {
			if (mUpdateListeners.contains(l)) {
				int index = mUpdateListeners.indexOf(l);
				mUpdateListeners.remove(index);
			}
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls construct only one instance. The first
	 * call pays for the full package scan done in the constructor.
	 */
	public static synchronized CardPackageManager getInstance() {
		if (sInstance == null) {
			sInstance = new CardPackageManager();
		}
		return sInstance;
	}

	public synchronized HashMap<String, CardPackageInfo> getCardPackageInfos() {
		synchronized (mLock) {
			// HashMap.clone copies only the map. Callers can add or remove keys without touching
			// the manager, but the CardPackageInfo values are the same objects the manager holds.
			return (HashMap<String, CardPackageInfo>) mCardPackageInfos.clone();
		}
	}

	/**
	 * Hex strings in the same form as Signature.toCharsString. scanCardPackages compares each one
	 * against the first signature of every external card package.
	 */
	private static final String[] sAuthorizedSignatures = { 
		"308202df308201c7a00302010202044e4d0ab6300d06092a864886f70d01010b0500301f310b3009060355040613026b6f3110300e0603550403130753616c746c75783020170d3133303330343034303634345a180f32313132303230393034303634345a301f310b3009060355040613026b6f3110300e0603550403130753616c746c757830820122300d06092a864886f70d01010105000382010f003082010a0282010100d6ec063e8f3a9ebfc31be987ef35da731a5fa7fd9c8665eb6543fbb3ece38e7676734c2130df56b467837d721800dfa6db8cc5e694ca11a59cfda7830a9d370f76a1ded2536f918bb3d895d1a5188c177bc9e88a115e686082670972c488155d0b3e5031f52fce6c12168e8139bc68b7fb45502e754a23ac1846f192db28af58dd30d69063d4b78fe6897b6bfe2c1d663f4394b12c34e4568ae104e68151f25096e3ab1fb022bb5c8bd5288f4f74905385a555421af5d5f3bc9289d1870254e14ab0616394122a1412f1ed1630bdbe3181ed06be5f4d2d246efc763d8d558e96813ba9d6b29fa3d0974a11aef393ae89746bfc352c98c335d4dd3731ee6e5cd30203010001a321301f301d0603551d0e04160414722a1444199561324d692b1ac481de91ded2d0ad300d06092a864886f70d01010b0500038201010087154528212a87b848d07902ba1deda63d6e1918552e4b640e69c9eb7ec77465cf328ad7407820b8b4b98bcb79f97e805d237865166c6065036933ea8e7e5b01b028f2ebac349240e6736675a3a5c4588174b11ce80159c48eb9de9f1f9d6707790c6c630eb495bf839a8c28cb30fbac4983e635dd6887fa98c980d18e4d4878ee1613770d2ed771a0ea0cba2d99c0fa11013cba8d9211543d6093edfbdd3fc5c668d5cd5df9f2b531d3d19bd9ecf95ed4a1ee840fbebe2081dce93b707bdd110190bde702193ad1ff798d9af20f692bed272662adce1de48720d0ba0b097de490ebcab5b5c582aed5e7871cf729aa4e5f6d72544436fa17aae1e92f99914e54",
		"3082019f30820108a003020102020451b5414e300d06092a864886f70d010105050030133111300f060355040a1308534b506c616e65743020170d3133303631303033303033305a180f32303633303532393033303033305a30133111300f060355040a1308534b506c616e657430819f300d06092a864886f70d010101050003818d00308189028181009da6fd17bc5bdb0887bb3c9408fa27efb2cdc4baef820eeee2f345e39e8c4d0744b275aa3924e2eb21e9278f362aaa32d6300943fa66bac741e69a654d7a559b8896cc188768ae9d1afb9f611cd41c376acee3a23d82adde02c9b0e326a8c0e82382b291c3a13960dd26a3b625c43511b34866692b2c5b5e1092545c38c193310203010001300d06092a864886f70d010105050003818100757d098c3b301e43a155d44358446b3bc43935752d13c01b1264f3dbd564a39783821a97945e8e14faf63ddbba8e6fa0106c7ee790acc3a8014164bd47ebb195e9537c21ae0512533fc04a56fb919cf9a58de2e9da443495915f39a025cf21a51cfec423bb8e2376d8b41e83e7240044e35a753698cda725102894d6752a15b9",
		"308202d1308201b9a00302010202045dce58a2300d06092a864886f70d01010b05003019311730150603550403130e4c61756e63686572506c616e6574301e170d3134303831333038303530375a170d3339303830373038303530375a3019311730150603550403130e4c61756e63686572506c616e657430820122300d06092a864886f70d01010105000382010f003082010a02820101009778cc71043148727b26ed41952640c6862b00191d1c60db7a0f0d734523d4fea6d4701c547be97e830be5a0432e8769732079c9c9167f8a7a7996f6d537bb131815561b29f238ca01a1809ed236d9503d2ec9a0e23dc4905352efc7a41d40e3a0e901ce3f72b357b5638355dc747dd022e66cef5c92a4760d5b993dcce966077c298db6801b0c9a971e15361d8c6a289bfb06b7c05b53af6fc5215a220bd1bea4ac2ecb650e76c9d3379be94bdb952196798eec67992602b35b12e2b535d91a42baf4bb0941afbc77836eb1b575762de1f0520807b58ccbfa062222b5af82276683a3a9ed26a71d12696e04b27f45aff90d3196cc22687d0a0c8312ae3566090203010001a321301f301d0603551d0e041604144435230f154c0c386b61e5be8236ba42ab339957300d06092a864886f70d01010b05000382010100875ef0afc99dde4679e11121f26e101546adcd45b57911de0e672f78e45db6d5e2d701762b94487a57dabd285abd07db6796e7d1df1bd2b55e740b2442fb6666df713bef0595b4f47b90cbdbcb54f4d84ba4578dae96f7c520ebb6b4bc6d16ab0e406823bcae0fc9a068dc2431190b0b5558658a60d0ffc38029860a99ceeef0519dbee585308af313ca3a87d2f4a623b7aaf9d7a10fb9fe15123f2afc73f64bed9087ffe1d1546495416afba16415e97c3ac71a96968f1b45942809c556b1bb7ba5983e608aeb9801cb20e61d05319d7f953176adcf5594b5f42c31ee9d05f0e9aef3d7a5f15a5b03a8e72b84278c998fe057f15d9eaf9344a80f761f1bccff",
		"308201c13082012aa003020102020451b53fee300d06092a864886f70d010105050030253110300e060355040a1307542073746f72653111300f060355040b1308534b506c616e6574301e170d3133303631303032353433385a170d3433303630333032353433385a30253110300e060355040a1307542073746f72653111300f060355040b1308534b506c616e657430819f300d06092a864886f70d010101050003818d0030818902818100c7b85f766f27f15886b6539d044fcea7da8e914d10c8b5f61308a737a8437e862de2e9a2bfa73f9ba9a4c6dccf8ce1f03004756113281a558b12db2afb8c46b7cd47edd0781e881513dcdd3ebd4408cb97f96b97562b1523207ae60a39d368c7d7f1247c32ea3d1ee125af9459f061e7ac73f87dc4bdcb81feaaef578486147f0203010001300d06092a864886f70d0101050500038181004c3f6fc243c177aa122a9f5bc6da9be398257e8cbfe9a8be86538914ab950f2c6cc550c02d7c7fefae23da88b72f76b4cd4dc36ae8038b718f90a6b32201c1c4ee803eab270ca584990ce0c916d7f56d3795ea6456fc683379598d261a688b046e9058bdabfd3af1d315296d730ae21010d90cf24167c45deeb75079da342b23",
		"308202bb308201a3a003020102020458caab11300d06092a864886f70d01010b0500300d310b3009060355040613026b6f3020170d3134313031373032333333375a180f32303634313030343032333333375a300d310b3009060355040613026b6f30820122300d06092a864886f70d01010105000382010f003082010a02820101008147ef5cb821a615f2df357c06bf1b36251ef893c75c197a7add2099b80770e2c720f7f722207ae9923d64d96deff886d87cfec5b28eb4ce0747275117fc386bdc40a22d4da32894233c70ff9eacb3c05f64b0ce5164d9fc1957d0c00d12099f2cbb038c42e95525e1882a1ba9154d45343a66bdc3392f92f8d710d256bfe8d86b01e3d77fc9e051e7b8d3e9985ab7238fc35b523b70f38d9339804350697bf59127f201339ae844962d235fefa9f1f7b30b4d1a8a7b367d29116103300afa06577ffa7e972c056ffeb6b187d8d61e01af108e8d2040251a9b16f4acb201e3f4802ce33e9bdc04d251ead659d7d7bb4263ca9c74d1a5b1e9b2611606f0dfd4b50203010001a321301f301d0603551d0e04160414e6200663389c86593258495849465427406bb874300d06092a864886f70d01010b050003820101001f53b68c3b224d2b3d56736bac33dd0831d5f3f044537ec9993098d3a15c8f361987a85f27e6b3aacabee3ff369360ffcadab4b1b2ab9c0d3d97fecd5c38578aef94cf1a557b44ecad829f328b317f1706983cb0e0030e8c89b35d07e18b1618ea6582c7750f96bb06172c57a4335c0f4a67f2c5c7f5d766ef368156b4395df902e94b5474c2fe5fded75e611e1863c5f9f4dd15eebdf0d1c10f4a53819fd0a1b36ccedfa69fec3219f7e9e4c9563c372a861e2f07822ece7407b0acb53e774270ee9f8bb5da9e009f6d0682aec1caf12c258bd7f2d1729e0337b1a6929116a885fc475ea978214ca2840e19517a0be414f53215dfab82a3e3aa580ad1785411",
		"308202d1308201b9a00302010202040880287a300d06092a864886f70d01010b050030183116301406035504030c0d7265616c5f6e6574776f726b733020170d3134313031343035313735345a180f33303133303231343035313735345a30183116301406035504030c0d7265616c5f6e6574776f726b7330820122300d06092a864886f70d01010105000382010f003082010a02820101008ff27d6b705dc7da27d31dedf423d9bef87d32ac0b308978e4d4a60c051fded589a67ee0230b882929ff9b1d9aab1bc4f01822fdd8fdc43a864ca0edd4b50ea1341392b4a2e4b71fcf0f7f14cc05cdae5b0c030fc85f3d2b53f8ed1c4bf3f94ea1816eaedc1db320faaacb7f237d8efae9b81b406671cee59b57f763b04e793d7cb941b4729d9b8086792f6e9fa160a4569ceedd5e41c7594f7f8bb4bb28f438ef4d631d74c16b983f21b5c903505d8e1dfe10ae7320ff9fcc6e9040294dfea0c31d7085590e135eb52c8e2451fb9299c11343adee2b6367afa6f07d61ac673f4a264c35e600f497948dfe3778328c479bed2441f026d358389e03295b894cdf0203010001a321301f301d0603551d0e041604145fbf29dde4ad4256f6c7b097f2e98774c9b65ca1300d06092a864886f70d01010b0500038201010066f1fb1df77ad8af7f1deed6b660eec846daefabf6c8675fcfb12fcc9599d18a5dcceba7976b0754770be3664a74a6f13397d5009536f0b814e2087a23165f50af26b84ed6c974261db1a20779ee8a4baa1df0709a0a4a418e2254a6f33ebfffdbf4a5f2d23e2bf1085db72ea6f109eef0dce70251350c56dbcdb1ed4a017a2c21e0eff23235659a9f3fe0086efded545e16062c1015161c3484989b1fcf278bb7b034737c893a0271143f7fdb03ca1bf2179cda27553c714c5a15f45270e24089ae7bb9daf2bc4dbcfe9e9ca11905cb7ab06c020334ae392e7f4915456024f9881bd51e2a65e8cedeff109b65fbc6d66f5cbee9a8bc67badaa181bd87550c68",
	};

	/**
	 * Packages listed here are never parsed during the scan. The array is empty, so no external
	 * package is excluded now.
	 */
	private static final String[] sExclusiveExternalCardPackages = new String[] {};

	/**
	 * The receiver is registered before the scan, so packages that change while scanning are still
	 * reported through the broadcasts.
	 */
	private CardPackageManager() {
		mContext = CFWApplication.getContext();
		mPm = mContext.getPackageManager();

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);

		// Package broadcasts carry package: URIs. Without this scheme the filter would match none
		// of them.
		filter.addDataScheme("package");

		mContext.registerReceiver(mPackageBroadcastReceiver, filter);

		scanCardPackages();
	}

	private CardPackageInfo createCardPackageInfo(String packageName) throws NameNotFoundException, IOException,
			SAXException, ParserConfigurationException {
		// Throws NameNotFoundException if the package was uninstalled between the broadcast or
		// query and this call.
		PackageInfo pkgInfo = mPm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		ApplicationInfo appInfo = pkgInfo.applicationInfo;
		Drawable d = mPm.getApplicationIcon(appInfo);
		// Reads the asset through the target package's resources, not this app's, so each card
		// package supplies its own CardPackageInfo.xml and icon assets.
		return parseCardPackageInfo(pkgInfo, mPm.getResourcesForApplication(appInfo).getAssets(), d);
	}

	/**
	 * Fills the package-level fields from PackageInfo first, then overlays what the asset
	 * declares. An asset with no package element still yields an info with only those fields and
	 * the app icon.
	 */
	private static CardPackageInfo parseCardPackageInfo(PackageInfo pkgInfo, AssetManager am, Drawable defaultIcon)
			throws IOException, SAXException, ParserConfigurationException {
		CardPackageInfo info = new CardPackageInfo();

		info.mPackageName = pkgInfo.packageName;
		info.mVersionCode = pkgInfo.versionCode;
		info.mVersionName = pkgInfo.versionName;
		info.mIcon = drawableToBitmap(defaultIcon);
		info.mPkgInfo = pkgInfo;

		// A missing asset throws here, before any parsing. Callers treat that as "not a card
		// package".
		InputStream is = am.open(CARD_INFO_ASSET);

		Document pkgInfoDocument;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			pkgInfoDocument = builder.parse(is);
		} finally {
			// Closed in finally so the stream is released even when the XML fails to parse and
			// SAXException propagates.
			is.close();
		}

		NodeList packageList = pkgInfoDocument.getElementsByTagName("package");

		if (packageList != null && packageList.getLength() > 0) {
			// Only the first package element is used. Any later one in the same file is ignored.
			Node package_ = packageList.item(0);

			NodeList packageChildNodes = package_.getChildNodes();

			if (packageChildNodes != null) {
				for (int co = 0; co < packageChildNodes.getLength(); co++) {
					Node packageChild = packageChildNodes.item(co);

					// Whitespace text between elements reports the name "#text", so it falls
					// through every branch below.
					String packageChildNodeName = packageChild.getNodeName();

					if (packageChildNodeName != null) {
						// The full element name is the key, with its suffix kept: a name_ko
						// element is stored under "name_ko". A repeated element overwrites the
						// earlier text.
						if (packageChildNodeName.startsWith("name_")) {
							info.mNames.put(packageChildNodeName, packageChild.getTextContent());
						} else if (packageChildNodeName.startsWith("description_")) {
							info.mDescs.put(packageChildNodeName, packageChild.getTextContent());
						} else if ("cards".equals(packageChildNodeName)) {
							// If the package has more than one cards element, the last one
							// replaces the earlier result.
							info.mCardInfoList = parseCardInfo(packageChild, am, info);
						}
					}
				}
			}
		}

		return info;
	}

	/**
	 * Builds one CardInfo per card child element, keyed by its context text. Two cards with the
	 * same context leave only the later one, since the map put replaces the earlier entry.
	 */
	private static HashMap<String, CardPackageInfo.CardInfo> parseCardInfo(Node cardsNode, AssetManager am,
			CardPackageInfo parent) throws DOMException, IOException {
		HashMap<String, CardPackageInfo.CardInfo> cardInfoList = new HashMap<String, CardPackageInfo.CardInfo>();

		NodeList cardNodeList = cardsNode.getChildNodes();

		if (cardNodeList != null) {
			for (int cc = 0; cc < cardNodeList.getLength(); cc++) {
				Node cardNode = cardNodeList.item(cc);

				if ("card".equals(cardNode.getNodeName())) {
					CardPackageInfo.CardInfo cardInfo = new CardPackageInfo.CardInfo();

					NodeList cardChildNodeList = cardNode.getChildNodes();

					for (int cdc = 0; cdc < cardChildNodeList.getLength(); cdc++) {
						Node cardChild = cardChildNodeList.item(cdc);

						String cardChildNodeName = cardChild.getNodeName();

						if (cardChildNodeName != null) {
							if ("context".equals(cardChildNodeName)) {
								cardInfo.mCardContext = cardChild.getTextContent();
							} else if ("icon".equals(cardChildNodeName)) {
								// The element text is an asset path inside the card package. A
								// missing file throws IOException, which aborts the whole package
								// parse.
								InputStream isIcon = am.open(cardChild.getTextContent());
								// decodeStream returns null for data it cannot decode, leaving the
								// card with a null icon rather than failing.
								cardInfo.mIcon = BitmapFactory.decodeStream(isIcon);
								isIcon.close();
							} else if (cardChildNodeName.startsWith("name_")) {
								cardInfo.mNames.put(cardChildNodeName, cardChild.getTextContent());
							} else if ("metas".equals(cardChildNodeName)) {
								parseArgsInfo(cardChild, cardInfo.mMetas);
							} else if ("minicard".equals(cardChildNodeName)) {
								NamedNodeMap attributes = cardChild.getAttributes();
								if (attributes != null) {
									Node defaultType = attributes.getNamedItem("default_type");
									Node supportType = attributes.getNamedItem("support_type");
									Node defaultRectangleHeight = attributes.getNamedItem("default_rectangle_height");
									

									// 실제 적용될 데이터 세팅 부분 (1: 정사각형, 2: 직사각형)
									if (defaultType != null) {
										// Any value other than "rectangle", including "square" or
										// a misspelling, selects 1.
										if ("rectangle".equals(defaultType.getTextContent())) {
											cardInfo.mDefaultType = 2;
										} else {
											cardInfo.mDefaultType = 1;
										}
									}
									if (supportType != null) {
										String supportTypeContent = supportType.getTextContent();
										// The attribute is a pipe-separated list turned into a bit
										// mask. "square|rectangle" gives 1|2 = 3, "rectangle"
										// gives 2, and unknown words add no bit. The regex escape
										// is needed because a bare | would split between every
										// character.
										String[] supportTypes = supportTypeContent.split("\\|");
										if (supportTypes != null) {
											for (String type : supportTypes) {
												if ("square".equals(type)) {
													cardInfo.mSupportType |= 1;
												}
												if ("rectangle".equals(type)) {
													cardInfo.mSupportType |= 2;
												}
											}
										}
									}
									if (defaultRectangleHeight != null) {
										// Kept as the raw attribute string. No number format is
										// checked here.
										cardInfo.mDefaultRectangleHeight = defaultRectangleHeight.getTextContent();
									}

								}
							} else if ("fullcard".equals(cardChildNodeName)) {
								NamedNodeMap attributes = cardChild.getAttributes();
								if (attributes != null) {
									Node defaultTitleBarBgColor = attributes.getNamedItem("default_title_bar_bgcolor");
									if (defaultTitleBarBgColor != null) {
										String defaultTitleBarBgColorContent = defaultTitleBarBgColor.getTextContent();
										if (defaultTitleBarBgColorContent != null) {
											cardInfo.mDefaultTitleBarBgColor = defaultTitleBarBgColorContent;
										}
									}
								}
							} else if ("default_update_period".equals(cardChildNodeName)) {
								try {
									// A value that is not an integer, such as "30s", is ignored,
									// and the field keeps its prior value rather than failing the
									// card.
									cardInfo.mDefaultUpdatePeriod = Integer.parseInt(cardChild.getTextContent());
								} catch (Exception e) {
								}
							} else if (cardChildNodeName.startsWith("description_")) {
								cardInfo.mDescs.put(cardChildNodeName, cardChild.getTextContent());
							}
						}
					}

					// The map key is whatever mCardContext holds after the loop. A card without a
					// context element is stored under that field's initial value.
					cardInfoList.put(cardInfo.mCardContext, cardInfo);
				}
			}
		}

		return cardInfoList;
	}

	/**
	 * Reads meta children, each expected to hold a key element and a value element. The pairs go
	 * into argInfo as strings.
	 */
	private static void parseArgsInfo(Node argNode, HashMap<String, Object> argInfo) {
		NodeList argNodeList = argNode.getChildNodes();

		for (int ac = 0; ac < argNodeList.getLength(); ac++) {
			Node argItem = argNodeList.item(ac);

			// Reset for each child, so a key from one meta can never pair with a value from
			// another.
			String key = null;
			String value = null;

			if ("meta".equals(argItem.getNodeName())) {
				NodeList argItemChildNodeList = argItem.getChildNodes();

				for (int ic = 0; ic < argItemChildNodeList.getLength(); ic++) {
					Node argItemChild = argItemChildNodeList.item(ic);

					String argItemChildNodeName = argItemChild.getNodeName();

					if ("key".equals(argItemChildNodeName)) {
						// If one meta holds several key or value elements, the last of each wins.
						key = argItemChild.getTextContent();
					} else if ("value".equals(argItemChildNodeName)) {
						value = argItemChild.getTextContent();
					}
				}
			}

			// A meta missing either part is dropped. A key seen in an earlier meta is overwritten
			// by a later one.
			if (key != null && value != null) {
				argInfo.put(key, value);
			}
		}
	}

	/**
	 * Turns the package icon into a Bitmap so CardPackageInfo can hold a plain image whatever the
	 * Drawable type.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap rather than drawing into a new one.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables with no intrinsic size report -1, a ColorDrawable for example. Such a side
			// falls back to 1, giving a 1x1 bitmap, since createBitmap rejects sizes of zero or
			// less.
			bitmap = Bitmap
					.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1, drawable.getIntrinsicHeight() > 0
							? drawable.getIntrinsicHeight() : 1, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds must be set before draw, otherwise the drawable would paint into its current
			// bounds instead of filling the new bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Runs once, from the constructor, before the instance can be handed out, so it writes
	 * mCardPackageInfos without mLock.
	 */
	private synchronized void scanCardPackages() {
		String ownPackageName = mContext.getPackageName();

		try {
			// The host app is checked first and by name, since it may not declare an ACTION_CARD
			// activity. Every failure is silently ignored, because the host need not carry the
			// asset.
			CardPackageInfo cardPackageInfo = createCardPackageInfo(ownPackageName);
			if (cardPackageInfo != null) {
				mCardPackageInfos.put(ownPackageName, cardPackageInfo);
			}
		} catch (NameNotFoundException e) {
		} catch (IOException e) {
		} catch (SAXException e) {
		} catch (ParserConfigurationException e) {
		}

		final Intent cardIntent = new Intent(ACTION_CARD);

		// One entry per matching activity, so a package with two card activities appears twice. It
		// is then parsed twice, and the second put replaces the first.
		List<ResolveInfo> ris = mPm.queryIntentActivities(cardIntent, PackageManager.GET_META_DATA);

		if (ris != null) {
			for (ResolveInfo ri : ris) {
				try {
					ApplicationInfo appInfo = ri.activityInfo.applicationInfo;

					boolean isExclusivePackage = false;

					if (!ownPackageName.equals(appInfo.packageName)) {
						for (String cardPackages : sExclusiveExternalCardPackages) {
							if (cardPackages.equals(appInfo.packageName)) {
								isExclusivePackage = true;

								break;
							}
						}
					} else {
						// Marking the host package here stops the loop from parsing it again after
						// the step above.
						isExclusivePackage = true;
					}

					// 외부 패키지의 서명은 로그로만 남기며, 로드 여부에는 영향을 주지 않는다.
					if (!ownPackageName.equals(appInfo.packageName)) {
						PackageInfo pkgInfo = mPm.getPackageInfo(appInfo.packageName, PackageManager.GET_SIGNATURES);

						if (pkgInfo.signatures != null && pkgInfo.signatures.length > 0) {
							for (String sig : sAuthorizedSignatures) {
								// Logs the package's first signature as a hex string, once per
								// list entry tried, until one equals it.
								L.d(appInfo.packageName + " " + pkgInfo.signatures[0].toCharsString());
								if (sig.equals(pkgInfo.signatures[0].toCharsString())) {
									break;
								}
							}
						}
					}

					// Only packages not marked above are parsed. Any exception from one package is
					// caught per iteration, so the scan moves on to the next package.
					if (!isExclusivePackage) {
						CardPackageInfo cardPackageInfo = createCardPackageInfo(appInfo.packageName);
						if (cardPackageInfo != null) {
							mCardPackageInfos.put(appInfo.packageName, cardPackageInfo);
						}
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
