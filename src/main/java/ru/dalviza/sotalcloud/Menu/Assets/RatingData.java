package ru.dalviza.sotalcloud.Menu.Assets;

/**
 * One entry of the v2 "ratings" list.
 */
public class RatingData
{
    public String type;
    public double avg_value;
}
