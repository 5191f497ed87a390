package unnamed;

import com.zensavia.nemo.Nemo;

public final class ConditionalJump extends Branch {

    public final void run() {
        String a, b;
        boolean cond = false;
        a = properties.getString((short) 4);
        b = properties.getString((short) 5);
        if (a != null && b != null) {
            a = Nemo.settings.lookup(a);
            b = Nemo.settings.lookup(b);
            cond = a.equals(b);
        }
        jump(properties.getInteger((short) (cond ? 6 : 7)));
    }
}
