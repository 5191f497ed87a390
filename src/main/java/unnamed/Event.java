package unnamed;

public class Event
{

    public Event(int type, Component target)
    {
        this.type = type;
        this.target = target;
    }

    public final int type;
    public Component target;
    public boolean handled;
}
