package dravonia.yatoyato.ennlibs.bounceball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BallBounceViewTest {

	@Test
	public void oneBallWhoseDerivedRadiusCannotFitIsStillPlaced() throws Exception {
		final BallBounceView view = new BallBounceView(RuntimeEnvironment.getApplication());
		view.requestInitialize(1);
		// The layout builds the balls; it runs aside so that a placement that never ends fails here.
		Thread layout = new Thread(() -> view.layout(0, 0, 300, 500));
		layout.setDaemon(true);
		layout.start();
		layout.join(10000);
		assertFalse(layout.isAlive());
		assertEquals(1, view.getBallsLength());
	}
}
