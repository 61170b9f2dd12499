// Stand-in for a device's OpenGL ES driver (Robolectric runs no GL): answers the extension list,
// hands out texture ids 1, 2, 3...; every other call does nothing.
package stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class GLStandIn
{
	// an ETC1 device: ETC1 and paletted textures, no PVRTC
	public static final String EXTENSIONS = "GL_OES_byte_coordinates GL_OES_fixed_point GL_OES_single_precision"
			+ " GL_OES_read_format GL_OES_compressed_paletted_texture GL_OES_draw_texture GL_OES_matrix_get"
			+ " GL_OES_point_sprite GL_OES_texture_npot GL_OES_compressed_ETC1_RGB8_texture GL_OES_EGL_image"
			+ " GL_OES_framebuffer_object GL_OES_depth24 GL_OES_rgb8_rgba8 GL_EXT_texture_format_BGRA8888";

	public static GL10 create()
	{
		return create(EXTENSIONS);
	}

	public static GL10 create(String i_szExtensions)
	{
		int[] aiNextId = {1};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) ->
		{
			if (m.getName().equals("glGetString"))
				return (Integer) a[0] == GL10.GL_EXTENSIONS ? i_szExtensions : null;
			if (m.getName().equals("glGenTextures") && a.length == 3)
				for (int i = 0; i < (Integer) a[0]; i++)
					((int[]) a[1])[(Integer) a[2] + i] = aiNextId[0]++;
			Class<?> oType = m.getReturnType();
			return oType == int.class ? (Object) 0 : oType == boolean.class ? (Object) false : null;
		});
	}
}
