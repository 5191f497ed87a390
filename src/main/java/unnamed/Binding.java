package unnamed;

public class Binding
{

    public Binding(int i, Component component)
    {
        index = i;
        node = component;
    }

    public final int index;
    public Component node;
    public boolean enabled;
}
