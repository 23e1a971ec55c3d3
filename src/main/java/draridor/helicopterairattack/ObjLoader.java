/*
 * Turns an OBJ model asset into one flat, interleaved vertex array held in an IntVertices.
 * loadModel reads every line, collects the v, vn and vt values into their own arrays, and turns
 * each f line into three corner indices. It then expands every corner into its position, then its
 * texture coordinate with v flipped, then its normal, wherever the model has them. An f line with
 * more than three corners gives only its first three, so each f line yields one triangle.
 */
package draridor.helicopterairattack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ObjLoader {
    /**
     * OBJ indices start at 1, and negative ones count back from the entries read so far. "3" gives
     * 2, and "-1" with a count of 5 gives 4.
     */
    static int resolveIndex(String value, int count)
    {
        int i = Integer.parseInt(value);
        return i < 0 ? count + i : i - 1;
    }

    public static IntVertices loadModel(GameActivity activity, String file) {
        InputStream in = null;
        try {
            in = activity.getAssets().open(file);
            List<String> lines = readLines(in);
            // Sized by line count: each line adds at most one position, normal or texture
            // coordinate, or one face of three corners, so these arrays cannot overflow.
            float[] vertices = new float[lines.size() * 3];
            float[] vertexNormals = new float[lines.size() * 3];
            float[] textureCoords = new float[lines.size() * 2];
            int[] faces = new int[lines.size() * 3];
            int[] normals = new int[lines.size() * 3];
            int[] texels = new int[lines.size() * 3];
            int nVertices = 0;
            int nTexCoords = 0;
            int nNormals = 0;
            int p = 0;
            int n = 0;
            int t = 0;
            int f = 0;
            int nFaces = 0;
            for(int i = 0; i < lines.size(); i++)
            {
                String line = lines.get(i);
                if(line.startsWith("v ")) {
                    String[] tokens = line.split("[ ]+");
                    vertices[p++] = Float.parseFloat(tokens[1]);
                    vertices[p++] = Float.parseFloat(tokens[2]);
                    vertices[p++] = Float.parseFloat(tokens[3]);
                    nVertices++;
                }
                else if(line.startsWith("vn ")) {
                    String[] tokens = line.split("[ ]+");
                    vertexNormals[n++] = Float.parseFloat(tokens[1]);
                    vertexNormals[n++] = Float.parseFloat(tokens[2]);
                    vertexNormals[n++] = Float.parseFloat(tokens[3]);
                    nNormals++;
                }
                else if(line.startsWith("vt")) {
                    String[] tokens = line.split("[ ]+");
                    textureCoords[t++] = Float.parseFloat(tokens[1]);
                    textureCoords[t++] = Float.parseFloat(tokens[2]);
                    nTexCoords++;
                }
                else if(line.startsWith("f ")) {
                    String[] tokens = line.split("[ ]+");
                    // Corner fields are v/t/n; the texture and normal fields are read only when
                    // present, so v//n leaves the texture field out.
                    String[] parts = tokens[1].split("/");
                    faces[f] = resolveIndex(parts[0], nVertices);
                    if(parts.length > 2)
                        normals[f] = resolveIndex(parts[2], nNormals);

                    // Corners with no texture field leave texels at 0, which is read only if the
                    // model has texture coordinates.
                    if(parts.length > 1 && !parts[1].isEmpty())
                        texels[f] = resolveIndex(parts[1], nTexCoords);
                    f++;

                    parts = tokens[2].split("/");
                    faces[f] = resolveIndex(parts[0], nVertices);
                    if(parts.length > 2)
                        normals[f] = resolveIndex(parts[2], nNormals);

                    if(parts.length > 1 && !parts[1].isEmpty())
                        texels[f] = resolveIndex(parts[1], nTexCoords);
                    f++;

                    parts = tokens[3].split("/");
                    faces[f] = resolveIndex(parts[0], nVertices);
                    if(parts.length > 2)
                        normals[f] = resolveIndex(parts[2], nNormals);

                    if(parts.length > 1 && !parts[1].isEmpty())
                        texels[f] = resolveIndex(parts[1], nTexCoords);
                    f++;
                    nFaces++;
                }
            }

            // With both normals and texture coordinates present, each corner takes 3 + 3 + 2 = 8
            // floats.
            int stride = 3;
            if(nNormals > 0)
                stride += 3;

            if(nTexCoords > 0)
                stride += 2;

            final float[] finalVertices = new float[(nFaces * 3) * stride];
            int pi = 0;
            for(int i = 0; i < (nFaces * 3); i++) {
                int index = faces[i] * 3;
                finalVertices[pi++] = vertices[index];
                finalVertices[pi++] = vertices[index + 1];
                finalVertices[pi++] = vertices[index + 2];
                if(nTexCoords > 0) {
                    index = texels[i] * 2;
                    finalVertices[pi++] = textureCoords[index];
                    // The v coordinate is flipped, so 0.25 is stored as 0.75.
                    finalVertices[pi++] = 1.0f - textureCoords[index + 1];
                }
                if(nNormals > 0) {
                    index = normals[i] * 3;
                    finalVertices[pi++] = vertexNormals[index];
                    finalVertices[pi++] = vertexNormals[index + 1];
                    finalVertices[pi++] = vertexNormals[index + 2];
                }
            }

            // The vertex count is three per face, and the texture and normal flags match what the
            // interleave loop wrote.
            IntVertices meshData = new IntVertices(nFaces * 3, 0, false, nTexCoords > 0, nNormals > 0);
            meshData.setVertices(finalVertices, 0, finalVertices.length);
            return meshData;
        } catch (Exception ex)
        {
            // Parse errors and out-of-range indices surface here, wrapped with the asset name.
            throw new RuntimeException("couldn't load '" + file + "'", ex);
        }
        finally {
            if(in != null)
                try { in.close(); } catch(Exception ignored) {}
        }
    }

    /**
     * Reads with the platform default charset and keeps blank lines, which the parser later skips.
     */
    static List<String> readLines(InputStream in) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while(line != null) {
            lines.add(line);
            line = reader.readLine();
        }

        return lines;
    }
}
