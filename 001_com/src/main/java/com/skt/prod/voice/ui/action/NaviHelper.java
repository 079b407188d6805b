package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.action.listener.NaviListener;
import com.skt.prod.voice.ui.util.BroadcastHelper;
import com.skt.prod.voice.ui.util.TmapHelper;

import java.util.Arrays;

/**
 * Navigation commands go to the navigation app: a destination (a place, or home and work) is
 * opened as a geo search in it, any other map command just opens it. A command that needs a
 * place and has none asks once again.
 */
public class NaviHelper {
	private final Context context;

	public NaviHelper(Context context) {
		this.context = context;
	}

	static String destination(ResultNLU resultNLU) {
		String place = ActionRunner.findText(resultNLU, Constants.ENTITY_ADDRESS_POI, Constants.ENTITY_ADDRESS_ROAD,
				Constants.ENTITY_ADDRESS_COUNTY, Constants.ENTITY_ADDRESS_CITY, Constants.ENTITY_ADDRESS_PROVINCE, Constants.ENTITY_CAT);
		if (Constants.MAP_TO_HOME.equals(resultNLU.getAction())) place = "집";
		else if (Constants.MAP_TO_WORKPLACE.equals(resultNLU.getAction())) place = "회사";
		return place;
	}

	private static int count(ResultNLU resultNLU, String type) {
		int n = 0;
		if (resultNLU.getEntityList() != null) {
			for (ResultNLU.Entities entities : resultNLU.getEntityList()) {
				if (entities != null && type.equals(entities.type)) n++;
			}
		}
		return n;
	}

	/**
	 * On a retry the new answer is the place for the old command.
	 */
	public void requestAction(ResultNLU resultNLU, ResultNLU oldResultNLU, boolean isRetry, NaviListener listener) {
		ResultNLU command = resultNLU;
		String place;
		if (isRetry && oldResultNLU != null) {
			command = oldResultNLU;
			place = resultNLU.getResultOrder() != null ? resultNLU.getResultOrder().trim() : destination(resultNLU);
		} else {
			place = destination(resultNLU);
		}
		String action = command.getAction();

		if (Constants.MAP_SET_STOPBY.equals(action) && count(command, Constants.ENTITY_ADDRESS_POI) > 1) {
			listener.onMultiStopByError();
			return;
		}

		boolean needsPlace = Arrays.asList(Constants.MAP_ACTION_GUIDE_PATH).contains(action)
				|| Arrays.asList(Constants.MAP_ACTION_POI_SEARCH).contains(action)
				|| Constants.MAP_START_GUIDE.equals(action);
		String pkg = TmapHelper.isInstalled(context, Constants.TMAP_PKG_NAMES);

		Intent intent;
		if (!TextUtils.isEmpty(place)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(place)));
			if (pkg != null) intent.setPackage(pkg);
		} else if (needsPlace) {
			if (isRetry) listener.onParseError();
			else listener.onRetry();
			return;
		} else {
			intent = pkg == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
		}

		if (intent != null && BroadcastHelper.checkRunIntent(context, intent)) {
			listener.onSuccess();
		} else {
			listener.onExecuteError();
		}
	}
}
