package draridor.helicopterairattack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Floats are stored as their raw int bits. The bits are unchanged, so GL reads them back as
 * GL_FLOAT. Each vertex is interleaved as position (3), color (4), texcoords (2) and normal (3),
 * with the last three optional.
 */
public class IntVertices {
	
    final boolean hasColor;
    final boolean hasTexCoords;
    final boolean hasNormals;
    final int vertexSize;
    final int[] vertexArray;
    final IntBuffer vertices;
    final ShortBuffer indices;

    /**
     * Creates a new {@link IntVertices} instance with the given maximum number of vertices and indices. The attributes define what
     * kind of attributes the vertices and indices have
     * @param maxVertices 
     * 			The maximum amount of vertices this {@link IntVertices} instance can store.
     * @param maxIndices 
     * 			The maximum amount of indices this {@link IntVertices} instance can store.
     * @param hasColor 
     * 			whether the vertices will have a color attribute
     * @param hasTexCoords 
     * 			whether the vertices will have a texture coordinate attribute
     * @param hasNormals 
     * 			whether the vertices will have a normal attribute
     */
    public IntVertices(int maxVertices, int maxIndices, boolean hasColor, boolean hasTexCoords, boolean hasNormals) {
		this.hasColor = hasColor;
		this.hasNormals = hasNormals;
		this.hasTexCoords = hasTexCoords;
		// Bytes per vertex. For example, texcoords and normals without color give (3 + 2 + 3) * 4
		// = 32.
		this.vertexSize =  ((hasColor ? 4 : 0) + 3 + (hasTexCoords ? 2 : 0) + (hasNormals ? 3: 0)) * 4;
		// Staging array of ints, sized for maxVertices whole vertices.
		this.vertexArray = new int[maxVertices * vertexSize / 4];
			
		ByteBuffer buffer = ByteBuffer.allocateDirect(maxVertices * vertexSize);
		// GL reads this memory directly, so it must use the device's byte order.
		buffer.order(ByteOrder.nativeOrder());
		vertices = buffer.asIntBuffer();
		
		if (maxIndices > 0) {
		    // Indices are 16-bit, so each takes 2 bytes.
		    buffer = ByteBuffer.allocateDirect(maxIndices * Short.SIZE / 8);
		    buffer.order(ByteOrder.nativeOrder());
		    indices = buffer.asShortBuffer();
		}
		else {
		    indices = null;
		}
    }
	
    /**
     * Renders the vertices using the given primitive type.
     * @param gl the OpenGL ES 1.0 or 1.1 instance
     * @param primitiveType one of GL10.GL_TRIANGLES, GL10.GL_LINES etc.
     * @param offset the offset into the vertices
     * @param numVertices the number of vertices to render
     */
    public void render(GL10 gl, int primitiveType, int offset, int numVertices) {
		// Buffer positions count ints, not bytes. GL takes the position current at each pointer
		// call, so each one is set just before its call. The stride is vertexSize bytes.
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, vertexSize, vertices);
		
		if (hasColor) {
		    gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
		    vertices.position(3);
		    gl.glColorPointer(4, GL10.GL_FLOAT, vertexSize, vertices);
		}
		
		if (hasTexCoords) {
		    gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		    vertices.position(hasColor ? 3+4 : 3);
		    gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
		}
		
		if (hasNormals) {
		    gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
		    vertices.position((hasColor ? 3+4 : 3) + (hasTexCoords ? 2 : 0));
		    gl.glNormalPointer(GL10.GL_FLOAT, vertexSize, vertices);
		}
		
		// With indices, offset is a position in the index buffer and numVertices is the index
		// count. Without them, offset is the first vertex.
		if (indices != null) {
		    indices.position(offset);
		    gl.glDrawElements(primitiveType, numVertices, GL11.GL_UNSIGNED_SHORT, indices);
		} else {
		    gl.glDrawArrays(primitiveType, offset, numVertices);
		}
		
		if (hasTexCoords) gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		if (hasColor) gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		if (hasNormals) gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
    }
    
    /**
     * @return the number of vertices this {@link IntVertices} instance holds.
     */
    public int getVertexCount () {
    	// After setVertices, the limit is the number of ints written. For example, a 32-byte
    	// vertex is 8 ints, so a limit of 240 gives 30 vertices.
    	return vertices.limit() / (vertexSize/4);
    }
    
    /** Sets the vertices of this IntVertices to the given values
    * @param vertices The values
    * @param offset The offset in the values array
    * @param length The length of the vertices to set. */
   public void setVertices (float[] vertices, int offset, int length) {
           // length counts floats, not vertices, and must fit in vertexArray. clear, put and flip
           // leave the limit equal to length.
           this.vertices.clear();
           int last = offset + length;
           for (int i = offset, j = 0; i < last; i++, j++)	vertexArray[j] = Float.floatToRawIntBits(vertices[i]);
           this.vertices.put(vertexArray, 0, length);
           this.vertices.flip();
   }

}
