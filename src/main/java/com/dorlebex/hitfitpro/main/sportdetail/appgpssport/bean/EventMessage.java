/*
 * Message object for the event bus, holding an int type, an int extra and a payload of any type.
 * SportTracker posts one with type 7 and the saved record's key as its data.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean;

public class EventMessage
{
    int type;
    int extra;
    Object data;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public EventMessage()
    {
    }

    public EventMessage(int type, int extra) {
        this.type = type;
        this.extra = extra;
    }

    public EventMessage(int type) {
        this.type = type;
    }

    public int getExtra()
    {
        return extra;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }
}
