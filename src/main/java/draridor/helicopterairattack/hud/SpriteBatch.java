package draridor.helicopterairattack.hud;

import javax.microedition.khronos.opengles.GL10;

import draridor.helicopterairattack.FloatVertices;
import draridor.helicopterairattack.GLGraphics;
import draridor.helicopterairattack.Texture;

/**
 * Collects textured quads between beginBatch and endBatch and draws them in one call.
 */
public class SpriteBatch {
    final float[] verticesBuffer;
    int bufferIndex;
    final FloatVertices vertices;
    int numSprites;

    public SpriteBatch(GLGraphics graphics, int maxSprites) {
        // 4 corners of x, y, u, v per sprite, drawn as 2 triangles.
        this.verticesBuffer = new float[maxSprites * 4 * 4];
        this.vertices = new FloatVertices(graphics, maxSprites * 4, maxSprites * 6, false, true);
        short[] indices = new short[maxSprites * 6];
        for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
            indices[i] = (short) j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) j;
        }
        vertices.setIndices(indices, 0, indices.length);
    }

    public void beginBatch(Texture texture) {
        texture.bind();
        numSprites = 0;
        bufferIndex = 0;
    }

    public void endBatch() {
        vertices.setVertices(verticesBuffer, 0, bufferIndex);
        vertices.render(GL10.GL_TRIANGLES, 0, numSprites * 6);
    }

    /**
     * Adds a width x height quad centred on (x, y).
     */
    public void drawSprite(float x, float y, float width, float height, Sprite region) {
        float x1 = x - width / 2;
        float y1 = y - height / 2;
        float x2 = x + width / 2;
        float y2 = y + height / 2;

        // Image rows run down, so the bottom edge takes v2.
        putCorner(x1, y1, region.u1, region.v2);
        putCorner(x2, y1, region.u2, region.v2);
        putCorner(x2, y2, region.u2, region.v1);
        putCorner(x1, y2, region.u1, region.v1);
        numSprites++;
    }

    private void putCorner(float x, float y, float u, float v) {
        verticesBuffer[bufferIndex++] = x;
        verticesBuffer[bufferIndex++] = y;
        verticesBuffer[bufferIndex++] = u;
        verticesBuffer[bufferIndex++] = v;
    }
}
