import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList
{
  /** @see #ScrollList */
  private int mode;
  /** @see #ScrollList */
  public boolean scrollable;
  /** @see #ScrollList */
  public int width;
  /** @see #ScrollList */
  public int height;

  /** The lines contained in the scroller. */
  private String[] lines;
  /**
   * The number of lines visible to the user at any given moment (that is, 
   * lines that would fit into the scroller given its height).
   */
  public int visibleLines;

  /**
   * Number of pixels between outer border of the scroller and drawing 
   * boundaries for text.
   */
  public int padding = 4;
  /** Number of pixels between lines of text. */
  public int lineSpacing = 3;

  /** The number of pixels the scroll bar is wide. */
  public int scrollBarWidth = 4;
  /**
   * The space that wrapped text occupies. Equals the width of the scroller 
   * minus <tt>2*padding</tt>.
   */
  public int textWidth;

  /** The scroller's background color in 32-bit ARGB. */
  public int background;

  /** The text's foreground color in 32-bit ARGB. */
  public int foreground;

  /** The secondary text color passed to the text renderer. */
  public int highlight;

  /** The scroller's scroll track color in 32-bit ARGB. */
  public int scrollTrackColor = 0xff666666;

  /** The scroller's scroll thumb color in 32-bit ARGB. */
  public int scrollThumbColor = 0xffaaaaaa;

  /**
   * Layout flags that indicate how to fit the scroller to its content: a low 
   * nibble of 0x1 fits the width to the widest line, and a second nibble of 
   * 0x1 (0x10) fits the height to the visible lines.
   */
  private int layoutFlags;

  public int scrollOffset;

  /** Text style passed to the text renderer, such as an outline. */

  public int textStyle = 0x10;

  /** Text anchor passed to the text renderer. */

  public int textAnchor = 4;

/**
 * Constructs a ScrollList with the specified arguments.
 * @param    mode     the scroller mode
 * @param    width    the scroller width
 * @param    height   the scroller height
 * @param    fg       the scroller foreground color
 * @param    sel      the scroller secondary text color
 * @param    bg       the scroller background color
 * @param    layout   the scroller layout flags
**/

  public ScrollList(int mode, int width, int height, int fg, int sel, int bg, int layout)
  {
    this.mode         = mode;
    this.width        = width;
    this.height       = height;
    this.foreground   = fg;
    this.highlight    = sel;
    this.background   = bg;
    this.layoutFlags  = layout;
  }

/**
 * Wraps text to the width of the scroller and detects line breaks indicated 
 * by a vertical line ('|').
 * @param    s   the string to be split into lines
**/

  public final void wrapText(String s)
  {
    this.lines = null;
    Vector vector = new Vector();
    this.textWidth = this.width - padding*2;
    int tab = 0;                  // Start of current line
    int index = 0;                // Index value in String

    for (int i = 0; i < s.length(); i++)
    {
      String line = s.substring(tab, i);
      char[] iChar = new char[1];
      s.getChars(i, i+1, iChar, 0);

      // The '|' itself is dropped. Two in a row give an empty line.
      if (iChar[0] == '|')
      {
        vector.addElement(line);
        tab = i+1;
      }

      else
        if (GameUtil.stringWidth(s.substring(tab, i+1)) > this.textWidth)
        {
          // The character that would push the line past textWidth starts the next line. Wrapping
          // breaks between characters, not words.
          index = i;
          String wrap = s.substring(tab, index);
          vector.addElement(wrap);
          tab = index;
        }
    }

    // The remainder is always added, so an empty string yields one empty line and a trailing '|'
    // yields an empty last line.
    vector.addElement(s.substring(tab, s.length()));
    this.lines = new String[vector.size()];
    vector.copyInto(this.lines);
    this.setLines(this.lines);
  }

/**
 * Sets the scroller lines to <kbd>lines</kbd> and calculates all parameters 
 * accordingly. Sets the scroller to be scrollable if <kbd>lines</kbd> has
 * more lines than the scroller height can contain.
**/

  private void setLines(String[] lines)
  {
    int lineCount = lines.length;
    this.lines = lines;
    // Spacing is added once because the last line needs none after it. With height 100, padding 4,
    // spacing 3 and line height 10, (100-8+3)/13 = 7 lines.
    this.visibleLines = (this.height - 2*this.padding + this.lineSpacing) / (GameUtil.lineHeight + this.lineSpacing);

    // Clamped so paint never indexes past the last line.
    if (this.visibleLines > lineCount)
      this.visibleLines = lineCount;

    // Only mode 0 scrolls line by line and shows a bar. Mode 1 pages instead.
    if (this.mode == 0 && this.visibleLines < lineCount)
      this.scrollable = true;

    else
      this.scrollable = false;

    if ((this.layoutFlags & 0x000f) == 0x0001)
    {
      int widest = 0;

      for (int i = 0; i < lineCount; i++)
      {
        int newLength = GameUtil.stringWidth(this.lines[i]);

        if (newLength > widest)
          widest = newLength;
      }

      this.width = 2 * this.padding + widest;
    }

    // With 7 visible lines, line height 10 and padding 4, the height becomes 4 + 13*7 = 95.
    if ((this.layoutFlags & 0x00f0) == 0x0010)
      this.height = this.padding + (GameUtil.lineHeight + this.lineSpacing) * this.visibleLines;
  }

/** Paints the scroller to the screen.
 * @param    g   the graphics context to be drawn with
 * @param    x   the left edge of the scroller
 * @param    y   the top edge of the scroller
**/

  public final void paint(Graphics g, int x, int y)
  {
    GameUtil.fillRect(g, x, y, this.width, this.height, this.background);
    int yIncrement = GameUtil.lineHeight + this.lineSpacing;

    // This requires scrollOffset + visibleLines to stay within lines.length.
    for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleLines; i++)
      GameUtil.drawText(g, this.lines[i], this.foreground, this.highlight, x+this.padding, y+this.padding+yIncrement*(i-this.scrollOffset), this.textWidth, GameUtil.lineHeight, this.textStyle, this.textAnchor);

    if (this.mode == 1)
      GameUtil.drawRect(g, x+1, y+1, this.width - 2, this.height - 2, 2, 0xff666666);

    if (this.scrollable)
    {
      int barX = x;
      int barY = y;
      int barWidth = this.scrollBarWidth;
      int barHeight = this.height;

      // A bar no wider than the padding sits flush right. Otherwise it is centred in the right
      // padding; '+' binds before '>>'.
      if (this.padding <= barWidth)
        barX = x + this.width - barWidth;

      else
        barX = x + this.width - (this.padding + barWidth >> 1);

      GameUtil.drawRect(g, barX, barY, barWidth, barHeight, 1, this.scrollTrackColor);
      // The thumb is proportional to the visible share. With height 100 and 7 of 20 lines: 98*7/20
      // = 34.
      int thumbHeight = (this.height - 2) * this.visibleLines / this.lines.length;

      if (thumbHeight < 1)
        thumbHeight = 1;

      int thumbStart;

      // This avoids dividing by zero when the thumb fills the track. At offset 13 of 13: 1 +
      // 64*13/13 = 65, so the thumb ends at pixel 98.
      if (barHeight - 2 == thumbHeight)
        thumbStart = 1;

      else
        thumbStart = 1 + ((barHeight - 2 - thumbHeight) * this.scrollOffset / (this.lines.length - this.visibleLines));

      // The thumb is inset one pixel inside the track border.
      int thumbWidth = barWidth - 2;

      if (thumbWidth < 1)
        thumbWidth = 1;

      GameUtil.fillRect(g, barX+1, barY+thumbStart, thumbWidth, thumbHeight, this.scrollThumbColor);
    }
  }

/**
 * Default handling routine for key input. Returns true when the scroller has 
 * no lines or when scrolling reaches the end of the content, false otherwise.
**/

  public final boolean handleInput()
  {
    // Also covers calls made before wrapText.
    if (this.lines == null || this.lines.length == 0)
      return true;

    switch (this.mode)
    {
      case 0:                                // Line-by-line scrolling
        if (GameCanvas.isKeyPressed(4100))
        {
          this.scrollOffset--;

          if (this.scrollOffset < 0)           // Prevent scrolling beyond first line
            this.scrollOffset = 0;
        }

        else if (GameCanvas.isKeyPressed(8448))
        {
          this.scrollOffset++;

          // Reaching the end clamps the offset and reports completion.
          if (this.scrollOffset + this.visibleLines > this.lines.length)           // Prevent scrolling beyond last line
          {
            this.scrollOffset = this.lines.length - this.visibleLines;
            return true;
          }
        }

      break;

      case 1:                                // Page scrolling
        if (GameCanvas.isKeyPressed(327712))
        {
          this.scrollOffset += this.visibleLines;

          // A page past the end restores the offset and reports completion. A short last page
          // is clamped so that it ends on the last line.
          if (this.scrollOffset >= this.lines.length)
          {
            this.scrollOffset -= this.visibleLines;
            return true;
          }

          if (this.scrollOffset + this.visibleLines > this.lines.length)
            this.scrollOffset = this.lines.length - this.visibleLines;
        }

    }

    return false;
  }
}
