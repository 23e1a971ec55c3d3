/*
 * Stand-in for the GL device, written for this project: there is no GPU here. It is a GL11 that
 * draws nothing; it counts draw calls and hands out a fresh id for each texture glGenTextures asks
 * for. Every other call does nothing and returns zero, false or null.
 */
package glstandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

public class CountingGL implements InvocationHandler {
    public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] {GL11.class}, this);
    private int drawCalls;
    private int nextTextureId = 1;

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "glDrawArrays":
            case "glDrawElements":
                drawCalls++;
                break;
            case "glGenTextures":
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++)
                    ids[(Integer) args[2] + i] = nextTextureId++;
                break;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "CountingGL";
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        return null;
    }

    /**
     * The draw calls made since the last call of this.
     */
    public synchronized int takeDrawCalls() {
        int count = drawCalls;
        drawCalls = 0;
        return count;
    }
}
