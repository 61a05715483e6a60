/*
 * Tests tracefi end to end: the @BeforeClass method runs tracefi.main once, takes the tracefi
 * panel as the first component of the JFrame's content pane, and keeps the window, the panel and
 * the first picture in static fields shared by every test. Before each test, defaut writes the
 * default equation, threshold, origin and units into the panel's text fields and presses ok on the
 * Swing event thread. Pictures come from painting the drawing component into an offscreen image,
 * then counting blue (curve) or red (axes) pixels at positions worked out from the equation.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// les travaux de tracefi, dans la fenêtre qu'ouvre tracefi.main (une seule par JVM)
public class tracefiTest {
  static final int BLEU = Color.BLUE.getRGB(), ROUGE = Color.RED.getRGB();
  static JFrame fenetre;
  static tracefi t;
  static BufferedImage depart;

  @BeforeClass
  public static void ouvre() throws Exception {
    // If several JFrames exist, the last one returned by Frame.getFrames is kept.
    tracefi.main(new String[0]);
    for (Frame f : Frame.getFrames())
      if (f instanceof JFrame)
        fenetre = (JFrame) f;
    t = (tracefi) fenetre.getContentPane().getComponent(0);
    // Waits for pending events so the first picture shows the startup state, before any defaut has
    // run.
    new Robot().waitForIdle();
    depart = peint();
  }

  @Before
  public void defaut() throws Exception {//valeurs par défaut entre les tests
    SwingUtilities.invokeAndWait(() -> {
      fenetre.setSize(600, 500);
      fenetre.validate();
    });
    ecrit(t.tf, "x^2+2y^2-3");
    ecrit(t.tseuil, "1.0");
    ecrit(t.tXO, "250");
    ecrit(t.tYO, "250");
    ecrit(t.tux, "50.0");
    ecrit(t.tuy, "50.0");
    appuie(t.ok);
  }

  static void ecrit(TextField champ, String texte) throws Exception {
    SwingUtilities.invokeAndWait(() -> champ.setText(texte));
  }

  static void appuie(Button b) throws Exception {
    // The ActionEvent is sent straight to the button, without moving a real mouse.
    SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Ok")));
  }

  static BufferedImage peint() throws Exception {//ce que peint le dessin
    BufferedImage bi = new BufferedImage(t.dessin.getWidth(), t.dessin.getHeight(), BufferedImage.TYPE_INT_RGB);
    // paint runs on the event thread and draws into the image, not on the screen.
    SwingUtilities.invokeAndWait(() -> t.dessin.paint(bi.getGraphics()));
    return bi;
  }

  static BufferedImage trace(String equation) throws Exception {
    ecrit(t.tf, equation);
    appuie(t.ok);
    return peint();
  }

  static void souris(int id, int x, int y) {
    t.dessin.dispatchEvent(new MouseEvent(t.dessin, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * With only one pair, no drag is sent and the returned image is the picture from before the
   * press.
   */
  static BufferedImage glisse(int... p) throws Exception {//appui en p[0], p[1], glissements peints, relâchement
    BufferedImage bi = peint();
    SwingUtilities.invokeAndWait(() -> {
      souris(MouseEvent.MOUSE_PRESSED, p[0], p[1]);
      for (int i = 2; i < p.length; i += 2) {
        souris(MouseEvent.MOUSE_DRAGGED, p[i], p[i + 1]);
        // The same image is repainted after each drag, so it ends showing the state after the last
        // drag, before the release.
        t.dessin.paint(bi.getGraphics());
      }
      souris(MouseEvent.MOUSE_RELEASED, p[p.length - 2], p[p.length - 1]);
    });
    return bi;
  }

  static boolean bleu(BufferedImage bi, int x, int y) {//un point bleu à 2 pixels près
    // Looks at a 5 by 5 window centred on (x, y); bleu(bi, 163, 250) checks x 161 to 165 and y 248
    // to 252.
    return compte(bi, BLEU, x - 2, y - 2, 5, 5) > 0;
  }

  /**
   * Has no bounds check, so a window past the image edge makes getRGB throw.
   */
  static int compte(BufferedImage bi, int couleur, int x, int y, int l, int h) {
    int n = 0;
    for (int i = x; i < x + l; i++)
      for (int j = y; j < y + h; j++)
        if (bi.getRGB(i, j) == couleur)
          n++;
    return n;
  }

  @Test
  public void demarrage() {
    assertEquals("tracefi", fenetre.getTitle());
    // For x²+2y²=3, x=±√3≈1.732 gives 250±87 (163 and 337), and y=±√1.5≈1.225 gives 250∓61 (189
    // and 311).
    assertTrue(bleu(depart, 163, 250) && bleu(depart, 337, 250) && bleu(depart, 250, 189) && bleu(depart, 250, 311));
    assertFalse(bleu(depart, 250, 250));
    // Row 250 is the x axis and column 250 the y axis, both red.
    assertEquals(ROUGE, depart.getRGB(100, 250));
    assertEquals(ROUGE, depart.getRGB(250, 100));
  }

  @Test
  public void okRedessineLEcran() throws Exception {//sans bouger la souris
    Robot robot = new Robot();
    ecrit(t.tf, "x^2+y^2-4");
    appuie(t.ok);
    Point p = t.dessin.getLocationOnScreen();
    BufferedImage ecran = null;
    // Screen repainting is asynchronous, so capture is retried up to 30 times, 100 ms apart; the
    // radius 2 circle reaches 250+2·50=350, and the old ellipse at 337 must be gone.
    for (int i = 0; i < 30 && (ecran == null || !bleu(ecran, 350, 250)); i++) {
      robot.delay(100);
      ecran = robot.createScreenCapture(new Rectangle(p.x, p.y, 600, 400));
    }
    assertTrue(bleu(ecran, 350, 250) && !bleu(ecran, 337, 250));
  }

  @Test
  public void deplaceO() throws Exception {
    // Moves O from (250, 250) to (350, 300); the x axis then lies on row 300, and the ellipse
    // vertex lies at 350+87.
    BufferedImage bi = glisse(250, 250, 300, 275, 350, 300);
    assertEquals("350", t.tXO.getText());
    assertEquals("300", t.tYO.getText());
    assertEquals(ROUGE, bi.getRGB(100, 300));
    assertTrue(bleu(bi, 350 + 87, 300));
  }

  @Test
  public void pasDeLigneAuxBords() throws Exception {
    BufferedImage bi = trace("x y-1");
    // The hyperbola xy=1 never enters the upper-left quadrant, so the whole first column and first
    // row there must stay free of blue.
    assertEquals(0, compte(bi, BLEU, 0, 0, 1, 250) + compte(bi, BLEU, 0, 0, 250, 1));//l'hyperbole n'y passe pas
    assertTrue(bleu(bi, 300, 200));
  }

  @Test
  public void erreurDeSyntaxe() throws Exception {
    BufferedImage bi = trace("foo(x)");
    assertTrue(t.erreur);
    assertEquals(0, compte(bi, BLEU, 0, 0, 600, 400));
    // The error message is looked for in red, in rows height-20 to height-9 at the left.
    assertTrue(compte(bi, ROUGE, 0, bi.getHeight() - 20, 100, 12) > 0);//le message
    // An empty equation clears the error and draws nothing.
    bi = trace("");
    assertFalse(t.erreur);
    assertEquals(0, compte(bi, BLEU, 0, 0, 600, 400));
  }

  @Test
  public void seuil() throws Exception {//le pôle x = 0.01 tombe dans la colonne 251
    // With threshold 1.0, no vertical segment is drawn across the pole, whichever side goes up.
    assertEquals(0, compte(trace("1/(x-0.01)"), BLEU, 251, 0, 1, 400));
    assertEquals(0, compte(trace("1/(0.01-x)"), BLEU, 251, 0, 1, 400));//le pôle de l'autre sens
    ecrit(t.tseuil, "1000");
    appuie(t.ok);
    // With threshold 1000, the jump is joined and all 400 pixels of column 251 become blue.
    assertEquals(400, compte(peint(), BLEU, 251, 0, 1, 400));
    ecrit(t.tseuil, "-3");
    appuie(t.ok);
    // A negative threshold is refused, and the field shows the previous value again as a double.
    assertEquals("1000.0", t.tseuil.getText());
  }

  @Test
  public void champsDuRepere() throws Exception {
    ecrit(t.tXO, "150");
    ecrit(t.tYO, "200");
    ecrit(t.tux, "25");
    ecrit(t.tuy, "100");
    appuie(t.ok1);
    BufferedImage bi = peint();
    assertTrue(bi.getRGB(150, 50) == ROUGE && bi.getRGB(50, 200) == ROUGE);
    // With units 25 and 100: √3·25≈43.3 gives 43, and √1.5·100≈122.5 gives 122.
    assertTrue(bleu(bi, 150 + 43, 200) && bleu(bi, 150, 200 - 122));
    ecrit(t.tXO, "x");
    ecrit(t.tux, "abc");
    ecrit(t.tuy, "0");
    appuie(t.ok1);
    // A value that is not a number and a zero unit are both refused; the fields show the last
    // accepted values again.
    assertEquals("150 25.0 100.0", t.tXO.getText() + " " + t.tux.getText() + " " + t.tuy.getText());
  }

  @Test
  public void deplaceI() throws Exception {
    // (300, 200) is the point (1, 1) at unit 50; dragging it to (350, 150) makes both units 100,
    // so the vertex goes to 250+√3·100≈423.
    assertTrue(bleu(glisse(300, 200, 350, 150), 250 + 173, 250));
    assertEquals("100.0 100.0", t.tux.getText() + " " + t.tuy.getText());
    BufferedImage bi = glisse(350, 150, 200, 300);//à gauche et en dessous de O : rien ne change
    assertEquals("100.0 100.0", t.tux.getText() + " " + t.tuy.getText());
    assertTrue(bleu(bi, 250 + 173, 250));
  }

  static int[] position(int x, int y, int curseur) throws Exception {//texte écrit en bas à gauche
    SwingUtilities.invokeAndWait(() -> souris(MouseEvent.MOUSE_MOVED, x, y));
    assertEquals(curseur, t.dessin.getCursor().getType());
    BufferedImage bi = peint();
    // Reads the 120 by 16 block where the position text is drawn; the test only requires that it
    // differ between mouse positions.
    return bi.getRGB(0, bi.getHeight() - 32, 120, 16, null, 0, 120);
  }

  @Test
  public void positionDeLaSouris() throws Exception {
    // The hand cursor appears over O (250, 250) and over I (300, 200); elsewhere the default
    // cursor is shown.
    int[] a = position(250, 250, Cursor.HAND_CURSOR);
    assertFalse(Arrays.equals(a, position(400, 100, Cursor.DEFAULT_CURSOR)));
    assertFalse(Arrays.equals(a, position(300, 200, Cursor.HAND_CURSOR)));
  }

  @Test
  public void redimensionne() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      fenetre.setSize(800, 500);
      fenetre.validate();
    });
    BufferedImage bi = peint();
    assertEquals(800, bi.getWidth());
    // The x axis now reaches column 780, and the origin stays at (250, 250).
    assertTrue(bi.getRGB(780, 250) == ROUGE && bi.getRGB(250, 100) == ROUGE);
    assertTrue(bleu(bi, 337, 250));
  }

  @Test
  public void langage() throws Exception {//équation, puis un point (x, y) de la courbe
    String[][] cas = {
      {"y-1-2*3^2/9", "1 3"}, {"y-8/2/2+5-2-1", "1 0"}, {"-2^2+y", "1 4"},
      {"2y-x", "2 1"}, {"2(x+1)-y", "0 2"}, {"(x+1)(y-1)", "2 1"}, {"x y-1", "1 1"},
      {"abs(x)-y", "-1 1"}, {"sqrt(x)-y", "1 1"}, {"ln(x)-y", "1 0"}, {"exp(x)-y", "0 1"},
      {"sin(x)-y+1", "0 1"}, {"cos(x)-y", "0 1"}, {"tan(x)-y+1", "0 1"}, {"asin(x-1)-y", "1 0"},
      {"acos(x)-y", "1 0"}, {"atan(x)-y+1", "0 1"}, {"int(x)-y", "1.5 1"},
      {"y-max(PI, E)", "1 3.1416"}, {"y-min(PI, E)", "1 2.7183"}};
    for (String[] c : cas) {
      String[] p = c[1].split(" ");
      BufferedImage bi = trace(c[0]);
      assertFalse(c[0], t.erreur);
      // A point (x, y) maps to pixel (250+50x, 250-50y), so "1 3" is checked at (300, 100).
      assertTrue(c[0], bleu(bi, (int) Math.round(250 + 50 * Double.parseDouble(p[0])), (int) Math.round(250 - 50 * Double.parseDouble(p[1]))));
    }
    // Without a space, xy is a syntax error, while x y is a product.
    trace("xy");
    assertTrue(t.erreur);
    // sqrt is undefined for x<0, so columns 0 to 247 stay empty, with no error raised.
    assertEquals(0, compte(trace("sqrt(x)-y"), BLEU, 0, 0, 248, 400));//hors du domaine : rien, sans erreur
    assertFalse(t.erreur);
  }
}
