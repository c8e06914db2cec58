/*
 * Implements a libGDX Shader for lit triangle meshes that have normals. init compiles the program
 * once; for each batch, begin sets the camera, light and flat-mode uniforms and the depth state,
 * and render sets per-object blending, culling, world transform and colour, then draws the mesh
 * part; dispose frees the program. The quotation flag is read only in begin, so a change applies
 * from the next batch.
 */
package melrorio.shaders;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * The scene's shader: the material's diffuse colour lit by one directional light and an ambient
 * term; in quotation mode surfaces are drawn flat, near white with a faint trace of their colour.
 */
public class SceneShader implements Shader {
	/**
	 * Normals are turned by the world transform with w = 0, so translation does not move them.
	 */
	private static final String VERTEX = """
			attribute vec3 a_position;
			attribute vec3 a_normal;
			uniform mat4 u_projViewTrans;
			uniform mat4 u_worldTrans;
			varying vec3 v_normal;
			void main() {
				v_normal = (u_worldTrans * vec4(a_normal, 0.0)).xyz;
				gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
			}
			""";
	/**
	 * Brightness runs from 0.45 on surfaces facing away from the light to 1.0 on those facing it;
	 * u_flat of 1 swaps this for plain, a 0.95 grey with 15% of the colour, so red (1,0,0) becomes
	 * about (0.96, 0.81, 0.81).
	 */
	private static final String FRAGMENT = """
			#ifdef GL_ES
			precision mediump float;
			#endif
			uniform vec4 u_diffuse;
			uniform vec3 u_lightDir;
			uniform float u_flat;
			varying vec3 v_normal;
			void main() {
				float light = 0.45 + 0.55 * max(dot(normalize(v_normal), -u_lightDir), 0.0);
				vec3 plain = mix(vec3(0.95), u_diffuse.rgb, 0.15);
				gl_FragColor = vec4(mix(u_diffuse.rgb * light, plain, u_flat), u_diffuse.a);
			}
			""";
	/**
	 * Normalised once; the fragment shader negates it to get the direction towards the light.
	 */
	private static final Vector3 LIGHT_DIRECTION = new Vector3(-0.3f, -0.8f, -0.5f).nor();
	private static final Color DEFAULT_COLOR = new Color(0.8f, 0.8f, 0.8f, 1);

	private ShaderProgram program;
	private RenderContext context;
	private boolean quotsMode;

	@Override
	public void init() {
		// Must run before begin, which binds this program; a compile failure throws with the GLSL
		// log.
		program = new ShaderProgram(VERTEX, FRAGMENT);
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());
	}

	/** Flat drawing for the quotation views. */
	public void setQuotsMode(boolean quotsMode) {
		this.quotsMode = quotsMode;
	}

	@Override
	public int compareTo(Shader other) {
		// Every instance compares equal, so this shader gives the batch no ordering among its
		// instances.
		return 0;
	}

	@Override
	public boolean canRender(Renderable renderable) {
		// Only meshes of triangles with a normal attribute, since the lighting reads a_normal.
		return renderable.meshPart.primitiveType == GL20.GL_TRIANGLES
				&& renderable.meshPart.mesh.getVertexAttribute(Usage.Normal) != null;
	}

	@Override
	public void begin(Camera camera, RenderContext context) {
		this.context = context;
		program.bind();
		program.setUniformMatrix("u_projViewTrans", camera.combined);
		program.setUniformf("u_lightDir", LIGHT_DIRECTION);
		program.setUniformf("u_flat", quotsMode ? 1 : 0);
		// LEQUAL lets a surface drawn again at the same depth still pass the test.
		context.setDepthTest(GL20.GL_LEQUAL);
		context.setDepthMask(true);
	}

	@Override
	public void render(Renderable renderable) {
		ColorAttribute diffuse = (ColorAttribute) renderable.material.get(ColorAttribute.Diffuse);
		BlendingAttribute blending = (BlendingAttribute) renderable.material.get(BlendingAttribute.Type);
		IntAttribute cullFace = (IntAttribute) renderable.material.get(IntAttribute.CullFace);
		// A material without a diffuse attribute falls back to the 0.8 grey.
		Color color = diffuse == null ? DEFAULT_COLOR : diffuse.color;
		boolean blended = blending != null && blending.blended;
		// Blending follows the material's own functions; parts without a blended attribute switch
		// blending off, so only the off state matters in the else branch.
		if (blended)
			context.setBlending(true, blending.sourceFunction, blending.destFunction);
		else
			context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// Back faces are culled unless the material carries a CullFace attribute.
		context.setCullFace(cullFace == null ? GL20.GL_BACK : cullFace.value);
		program.setUniformMatrix("u_worldTrans", renderable.worldTransform);
		// Alpha comes only from a blended BlendingAttribute's opacity; otherwise it is 1.
		program.setUniformf("u_diffuse", color.r, color.g, color.b, blended ? blending.opacity : 1);
		renderable.meshPart.render(program);
	}

	@Override
	public void end() {
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
