package draridor.helicopterairattack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Interleaved 2D vertices: x,y, then an optional RGBA, then optional u,v, all as floats in native
 * byte order.
 */
public class FloatVertices {
    final GLGraphics graphics;
    final boolean hasColor;
    final boolean hasTexCoords;
    final int vertexSize;
    final FloatBuffer vertices;
    final ShortBuffer indices;

    /**
     * Creates a new {@link FloatVertices} instance with the given maximum number of vertices and indices. The attributes define what
     * kind of attributes the vertices and indices have
     * @param graphics the graphics holding the OpenGL ES instance
     * @param maxVertices 
     * 			The maximum amount of vertices this {@link FloatVertices} instance can store.
     * @param maxIndices 
     * 			The maximum amount of indices this {@link FloatVertices} instance can store.
     * @param hasColor 
     * 			whether the vertices will have a color attribute
     * @param hasTexCoords 
     * 			whether the vertices will have a texture coordinate attribute
     */
    public FloatVertices(GLGraphics graphics, int maxVertices, int maxIndices, boolean hasColor, boolean hasTexCoords) {
		this.graphics = graphics;
		this.hasColor = hasColor;
		this.hasTexCoords = hasTexCoords;
		// For example, color and texcoords give (4 + 2 + 2) * 4 = 32 bytes per vertex.
		this.vertexSize = ((hasColor ? 4 : 0) + 2 + (hasTexCoords ? 2 : 0)) * 4;
		ByteBuffer buffer = ByteBuffer.allocateDirect(maxVertices * vertexSize);
		buffer.order(ByteOrder.nativeOrder());
		vertices = buffer.asFloatBuffer();
				
		if (maxIndices > 0) {
		    buffer = ByteBuffer.allocateDirect(maxIndices * Short.SIZE / 8);
		    buffer.order(ByteOrder.nativeOrder());
		    indices = buffer.asShortBuffer();
		}
		else	indices = null;
    }
	
    /**
     * Renders the vertices using the given primitive type.
     * @param primitiveType one of GL10.GL_TRIANGLES, GL10.GL_LINES etc.
     * @param offset the offset into the vertices
     * @param numVertices the number of vertices to render
     */
    public void render(int primitiveType, int offset, int numVertices) {
		// The GL is fetched on every call, so the instance set by the latest onSurfaceCreated is
		// used.
		GL10 gl = graphics.getGL();
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
	
		if (hasColor) {
		    gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
		    vertices.position(2);
		    gl.glColorPointer(4, GL10.GL_FLOAT, vertexSize, vertices);
		}
		
		if (hasTexCoords) {
		    gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		    // Float offsets inside a vertex: texcoords follow the 4 color floats when color is
		    // present.
		    vertices.position(hasColor ? 6 : 2);
		    gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
		}
		
		// Whenever an index buffer exists it is used, so setIndices must have been called. offset
		// and numVertices then refer to indices.
		if (indices != null) {
		    indices.position(offset);
		    gl.glDrawElements(primitiveType, numVertices, GL11.GL_UNSIGNED_SHORT, indices);
		}
		else	gl.glDrawArrays(primitiveType, offset, numVertices);

		if (hasTexCoords) gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		if (hasColor) gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
    }

    /**
     * Sets the indices of this {@link FloatVertices} instance.
     * @param indices
     *            The indices.
     * @param offset
     *            The offset into the indices array.
     * @param length
     *            The number of indices to copy.
     */
    public void setIndices(short[] indices, int offset, int length) {
    	// The limit becomes length. A length above maxIndices makes put throw
    	// BufferOverflowException.
    	this.indices.clear();
    	this.indices.put(indices, offset, length);
    	this.indices.flip();
    }

    /** Sets the vertices of this FloatVertices to the given values, starting at the given offset, using the number of
     * values specified by numVertices.
     * @param vertices The values.
     * @param offset The offset into the vertices array
     * @param numVertices The number of values to copy */
    public void setVertices (float[] vertices, int offset, int numVertices) {
    	// numVertices counts float values. For example, 4 vertices with color and texcoords are 32
    	// floats.
    	this.vertices.clear();	
    	this.vertices.put(vertices, offset, numVertices);
    	this.vertices.flip();
    }
}
