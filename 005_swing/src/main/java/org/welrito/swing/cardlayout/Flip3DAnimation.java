/*
 * Shows a card switch as a 3D flip. The old and new components are captured as images and placed
 * as textures on the front and back of one quad. An FPSAnimator drives display, which draws a
 * frame and then advances a four-phase state: the camera moves back, the quad turns 180 degrees
 * about y, and the camera moves in again. When the phases are done the animator stops and the
 * listener is called on the Swing event thread. createFlip3dOrFlip returns the 2D FlipAnimation
 * when this class can't be built.
 */
package org.welrito.swing.cardlayout;

import com.sun.opengl.util.Animator;
import com.sun.opengl.util.FPSAnimator;
import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

import org.welrito.swing.SwingUtilities;

public class Flip3DAnimation
implements Animation {
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.10 $";

	/**
	 * Creating a throwaway GLCanvas makes construction fail when the OpenGL classes or native
	 * libraries can't be loaded, and createFlip3dOrFlip relies on that failure.
	 */
	public Flip3DAnimation() {
		// trick to verify via constructor if the OpenGL libraries exist
		new GLCanvas();
	}
	
	//------------------------------------------------------------------------
	
	@Override
	public boolean handlesVisibility() {
		return false;
	}

	/**
	 * The flip's length is fixed by the per-frame steps in display at 50 frames per second, so the
	 * value is not stored.
	 */
	@Override
	public void setAnimationDuration(int duration) {
	}
	
	
	/**
	 * Direction is not stored; the quad always turns by increasing yAng.
	 */
	@Override
	public void setDirection(boolean direction) {
	}
	
	//------------------------------------------------------------------------
	
	@Override
	public Component animate(Component oldComponent, Component newComponent, AnimationListener listener) {
		// The listener and both snapshots must be set before the panel starts, because init turns
		// the snapshots into textures and display later calls the listener. Each call makes a new
		// SpecialPanel, so phase and camera state start fresh.
		this.listener = listener;
		this.firstImage = SwingUtilities.createImageFromComponent(oldComponent);
		this.secondImage = SwingUtilities.createImageFromComponent(newComponent);
		SpecialPanel lSpecialPanel = new SpecialPanel();
		Component lComponent = lSpecialPanel.setup();
		lSpecialPanel.start();
		return lComponent;
	}
	private AnimationListener listener = null;
	
	//------------------------------------------------------------------------
	
	// BufferedImages for flipping
	BufferedImage firstImage;
	/**
	 * firstImage goes on the front face and secondImage on the back face.
	 */
	BufferedImage secondImage;
	
	//------------------------------------------------------------------------
	
	// the OpenGL listener that renders the flip on a GLCanvas
	class SpecialPanel implements GLEventListener {

		public SpecialPanel() {
		}
		
		/**
		 * Builds the canvas with this listener attached and an FPSAnimator that aims for 50
		 * display calls a second. The canvas is returned for the caller to add, and JOGL runs init
		 * once the canvas is realised.
		 */
		public Component setup() {
			// create canvas
			canvas = new GLCanvas();
			canvas.addGLEventListener(this);

			// create animator
			animator = new FPSAnimator(canvas, 50);
			
			return canvas;
		}

		public void start() {
			animator.start();
		}
		
		// the OpenGL GLCanvas
		GLCanvas canvas = null;
		
		// textures
		Texture texture1 = null;
		Texture texture2 = null;

		// animator
		Animator animator = null;
		
		// view position
		private float viewPosStart = 5.0f;
		/**
		 * Camera distance along z: it starts at 5, rises to 10 in phase 1 and returns to 5 in
		 * phase 3.
		 */
		private float viewPos = viewPosStart;
		
		// x,y rotation angles
		private float xAng;
		/**
		 * yAng turns the quad about the y axis from 0 to 180 degrees in phase 2; xAng keeps its
		 * default of 0 in this code.
		 */
		private float yAng;

		// supported classes
		private GLU glu = new GLU();
		private TextRenderer textRenderer;
		private float textScaleFactor;

		@Override
		public void init(GLAutoDrawable drawable) {
			GL gl = drawable.getGL();
			
			// load font
			textRenderer = new TextRenderer(new Font("SansSerif", Font.PLAIN, 72));
			
			// Depth testing lets the nearer of the two back-to-back faces hide the other one.
			gl.glEnable(GL.GL_DEPTH_TEST);

			// work out the width of the text and scale it
			Rectangle2D bounds = textRenderer.getBounds("Bottom");
			float w = (float)bounds.getWidth();
			float h = (float)bounds.getHeight();
			
			// Example: if "Bottom" measures 300 wide, the factor is 1 / 330, so the text scales to
			// about 0.91 units.
			textScaleFactor = 1f / (w * 1.1f);

			// disable vertical syncing
            gl.setSwapInterval(0);
            
            // load textures
			texture1 = loadTexture(firstImage);
			// Textures are made here because TextureIO needs a current GL context, and JOGL
			// provides one inside init.
			texture2 = loadTexture(secondImage);
		}

		@Override
		public void display(GLAutoDrawable drawable) {
			GL gl = drawable.getGL();
			
			// The depth buffer is cleared as well as the colour buffer so the last frame's depths
			// don't hide this frame.
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

			// set the view
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glLoadIdentity();
			// The camera sits on the z axis at viewPos, looks at the origin and has y up; the
			// rotations below turn the scene about the origin.
			glu.gluLookAt(0, 0, viewPos, 0, 0, 0, 0, 1, 0);
			
			// apply the rotation
			gl.glRotatef(xAng, 1, 0, 0);
			gl.glRotatef(yAng, 0, 1, 0);
			// render the rectangles with a texture

			// the width is based on the aspect ratio of the canvas
			Dimension lSize = canvas.getSize();
			float h = 2.67f;
			// Example: a 400 by 300 canvas gives w = 400 / (300 / 2.67) = 3.56, so the quad keeps
			// the canvas's 4:3 shape.
			float w = (float)(lSize.getWidth() / (lSize.getHeight() / h));

			
			drawRectangle(gl, w, h, 0.8f, 0.2f, 0.2f, "Front", texture1);
			// Turning 180 degrees about y before the second draw puts the new image on the back of
			// the same quad, facing away until phase 2 turns it round.
			gl.glRotatef(180, 0, 1, 0);
			drawRectangle(gl, w, h, 0.8f, 0.8f, 0.2f, "Back", texture2);
			
			// determine if the animator should stop
			// phase 1, fly backwards
			if (iAnimationPhase == 1) {
				viewPos+= 0.3f;
				if (viewPos >= 10.0f) {
					viewPos = 10.0f;
					iAnimationPhase++;
				}
				// phase 2, rotate
			} else if (iAnimationPhase == 2) {
				// At 7.5 degrees per frame yAng reaches exactly 180 after 24 frames. The test is
				// strict, so the 25th frame gives 187.5, which is clamped to 180, and only then
				// does the phase change.
				yAng += 7.5f;
				if (yAng > 180.0f) {
					yAng = 180.0f;
					iAnimationPhase++;
				}
				// phase 3, fly towards
			} else if (iAnimationPhase == 3) {
				// The camera comes back by 0.3 per frame; after about 17 frames it drops below 5
				// and is snapped to viewPosStart.
				viewPos-= 0.3f;
				if (viewPos < viewPosStart) {
					viewPos = viewPosStart;
					iAnimationPhase++;
				}
				// phase 4, done
			} else {
				// The isAnimating check makes the stop and the callback happen once, even if
				// display runs again. invokeLater runs the listener on the Swing event thread, and
				// the listener is cleared afterwards.
				if (animator.isAnimating()) {
					animator.stop();
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							listener.animationFinished();
		    				listener = null;
		    			}});
				}
			}
		}

		// animation phase
		int iAnimationPhase = 1;
		
		@Override
		public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
			GL gl = drawable.getGL();

			// render target
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glLoadIdentity();
			// width.height ratio
			glu.gluPerspective(30.0, (float)width/height, 1.0, 15.0);
		}

		@Override
		public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
		}

		/**
		 * Draws a faceSize by faceSize2 quad centred on the origin in the current x-y plane, with
		 * t as its image. With a null texture nothing is drawn.
		 */
		private void drawRectangle(GL gl, float faceSize, float faceSize2, float r, float g, float b, String text, Texture t) {
			float halfFaceSize = faceSize / 2f;
			float halfFaceSize2 = faceSize2 / 2f;
	
			// renders using a texture
			if (t != null) {
				TextureCoords tc = t.getImageTexCoords();
				gl.glPushMatrix();

				// offset slightly along the z axis
				gl.glTranslatef(0, 0, 0.001f);
				
				t.enable();
				gl.glEnable(GL.GL_BLEND);
				gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
				gl.glEnable(GL.GL_ALPHA_TEST);
				// The alpha test drops texels whose alpha is 0, and blending mixes partly
				// transparent texels with what lies behind.
				gl.glAlphaFunc(GL.GL_GREATER, 0.0f);
				gl.glEnable (GL.GL_TEXTURE_2D);
				// REPLACE takes colour from the texture alone, so the current vertex colour
				// doesn't tint the image.
				gl.glTexEnvf (GL.GL_TEXTURE_2D, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);
				
				t.bind();
				
				gl.glBegin(GL.GL_QUADS);
					// The corners come from getImageTexCoords, so the image's corners map to the
					// quad's corners, going counter-clockwise from bottom-left.
					gl.glTexCoord2f(tc.left(), tc.bottom());
					gl.glVertex3f(-(halfFaceSize), -(halfFaceSize2), 0);
					
					gl.glTexCoord2f(tc.right(), tc.bottom());
					gl.glVertex3f(halfFaceSize, -(halfFaceSize2), 0);
					
					gl.glTexCoord2f(tc.right(), tc.top());
					gl.glVertex3f(halfFaceSize, halfFaceSize2, 0);
					
					gl.glTexCoord2f(tc.left(), tc.top());
					gl.glVertex3f(-(halfFaceSize), halfFaceSize2, 0);
				gl.glEnd();
				
				// Texturing, the environment mode and blending are reset after the quad, so later
				// drawing starts from the default state.
				gl.glDisable(GL.GL_TEXTURE_2D);
				gl.glTexEnvi (GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
				gl.glDisable(GL.GL_ALPHA);
				gl.glDisable(GL.GL_BLEND);
				t.disable();

				gl.glPopMatrix();				
			}
		}		
		
		// Loads a texture
		private Texture loadTexture(BufferedImage image)
		{
			Texture t = null;
			// No mipmaps are built, which is why both filters are set to GL_LINEAR below.
			t = TextureIO.newTexture(image, false);

			// setup options
			t.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			t.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			
			return t;
		}
	}
	
	//------------------------------------------------------------------------

	public static Animation createFlip3dOrFlip() {
		// Catching Throwable also catches Errors such as a failed native library link, which a
		// catch of Exception would miss. Any such failure gives the 2D FlipAnimation instead.
		try {
			// this line will fail if the opengl libraries are not present
			return new Flip3DAnimation();
		} catch (Throwable e) {
			return new FlipAnimation();
		}
	}

}
