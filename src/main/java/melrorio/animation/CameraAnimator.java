package melrorio.animation;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;

/**
 * Moves a camera smoothly to a position and direction; the screen calls update each frame.
 */
public class CameraAnimator {
	private static final float DURATION = 0.5f;
	private static final CameraAnimator instance = new CameraAnimator();

	private Camera target;
	private final Vector3 fromPosition = new Vector3(), fromDirection = new Vector3();
	private final Vector3 toPosition = new Vector3(), toDirection = new Vector3();
	private float time = DURATION;

	public static CameraAnimator getInstance() {
		return instance;
	}

	public void setTarget(Camera target) {
		this.target = target;
		time = DURATION;
	}

	public void animate(Vector3 position, Vector3 direction) {
		fromPosition.set(target.position);
		fromDirection.set(target.direction).nor();
		toPosition.set(position);
		toDirection.set(direction).nor();
		time = 0;
	}

	public void update(float delta) {
		if (time >= DURATION)
			return;
		time = Math.min(time + delta, DURATION);
		float alpha = Interpolation.smooth.apply(time / DURATION);
		target.position.set(fromPosition).lerp(toPosition, alpha);
		target.direction.set(fromDirection).slerp(toDirection, alpha).nor();
		target.up.set(Vector3.Y);
		target.update();
	}
}
