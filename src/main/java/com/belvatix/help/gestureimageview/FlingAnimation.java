package com.belvatix.help.gestureimageview;

/**
 * Glides with a velocity that decays by factor on each update, reporting per-step offsets until it
 * slows below threshold.
 */
public class FlingAnimation implements Animation {

	private FlingAnimationListener listener;
	private float velocityX;
	private float velocityY;

	private float factor = 0.95f;
	private float threshold = 10f;

	@Override
	public boolean update(GestureImageView view, long deltaTime) {
		// Velocity is per second, so at 1000 px/s and a 16 ms frame this step moves 16 px and
		// velocity drops to 950.
		float time = deltaTime / 1000f;
		float offsetX = velocityX * time;
		float offsetY = velocityY * time;
		velocityX *= factor;
		velocityY *= factor;

		// Continues while either axis stays above threshold, so a mostly horizontal or vertical
		// fling ends only once both axes reach 10 or less.
		boolean cont = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(offsetX, offsetY);
			// onComplete fires after that frame's onMove, so the final offset is still delivered.
			if (!cont)
				listener.onComplete();
		}
		return cont;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
