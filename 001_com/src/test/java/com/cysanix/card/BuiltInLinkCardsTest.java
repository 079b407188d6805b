package com.cysanix.card;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardContextManager;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App link and photo cards, created by the card framework from their card context ids. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInLinkCardsTest {
	private Activity mActivity;
	private CardContext mShownFullCard;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private View showMiniCard(CardContext cardContext) {
		MiniCard miniCard = cardContext.getMiniCard(CardContext.TYPE_MINICARD_SQUARE);
		miniCard.setCallback(new MiniCard.Callback() {
			@Override
			public void onShowFullCard(CardContext c) {
				mShownFullCard = c;
			}
		});
		miniCard.onAttach(mActivity);
		FrameLayout parent = new FrameLayout(mActivity);
		View view = miniCard.onCreateView(mActivity.getLayoutInflater(), parent, null);
		parent.addView(view);
		return view;
	}

	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	@Test
	public void appCardTileLaunchesItsActivity() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.notes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		HashMap<String, Object> metas = new HashMap<String, Object>();
		metas.put("pkg", "com.example.notes");
		metas.put("activity", "com.example.notes.Main");
		metas.put("icon", png(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		String id = mActivity.getPackageName() + ":com.cysanix.card.app.AppCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, metas));

		CardContext cardContext = CardManagerProxy.getInstance().getCardContexts().get(id);
		showMiniCard(cardContext).performClick();

		assertSame(cardContext, mShownFullCard);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.notes.Main", started.getComponent().getClassName());
	}

	@Test
	public void photoCardShowsItsImageAndOpensTheSource() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		out.close();
		HashMap<String, Object> metas = new HashMap<String, Object>();
		metas.put("image_uri", Uri.fromFile(file).toString());
		metas.put("src_uri", "content://media/external/images/media/7");
		String id = mActivity.getPackageName() + ":com.cysanix.card.image.ImageCardContext:2";
		CardManagerProxy proxy = CardManagerProxy.getInstance();
		assertTrue(proxy.addCardContext(id, metas));
		// The context comes back from the stored setting after a restart of the framework.
		CardContextManager.getInstance().removeCardContext(id);
		assertFalse(proxy.getCardContexts().containsKey(id));
		assertTrue(proxy.loadCardContext(id));

		View view = showMiniCard(proxy.getCardContexts().get(id));
		assertEquals(8, ((android.graphics.drawable.BitmapDrawable) ((ImageView) view.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		view.performClick();
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("content://media/external/images/media/7", started.getDataString());
	}

	@Test
	public void unknownCardClassIsNotAdded() {
		assertFalse(CardManagerProxy.getInstance().addCardContext(mActivity.getPackageName() + ":com.example.NoCard:1", new HashMap<String, Object>()));
		assertFalse(CardManagerProxy.getInstance().addCardContext("no-instance-part", new HashMap<String, Object>()));
	}
}
