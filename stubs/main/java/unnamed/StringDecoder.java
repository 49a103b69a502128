// Stand-in for the game's hidden string table, which is not part of these sources. It decodes
// nothing: each index gives a placeholder made from the index alone.
package unnamed;

public class StringDecoder
{
    public static String decode(int n)
    {
        return "str" + n;
    }
}
