import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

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
    tracefi.main(new String[0]);
    for (Frame f : Frame.getFrames())
      if (f instanceof JFrame)
        fenetre = (JFrame) f;
    t = (tracefi) fenetre.getContentPane().getComponent(0);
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
    SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Ok")));
  }

  static BufferedImage peint() throws Exception {//ce que peint le dessin
    BufferedImage bi = new BufferedImage(t.dessin.getWidth(), t.dessin.getHeight(), BufferedImage.TYPE_INT_RGB);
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

  static BufferedImage glisse(int... p) throws Exception {//appui en p[0], p[1], glissements peints, relâchement
    BufferedImage bi = peint();
    SwingUtilities.invokeAndWait(() -> {
      souris(MouseEvent.MOUSE_PRESSED, p[0], p[1]);
      for (int i = 2; i < p.length; i += 2) {
        souris(MouseEvent.MOUSE_DRAGGED, p[i], p[i + 1]);
        t.dessin.paint(bi.getGraphics());
      }
      souris(MouseEvent.MOUSE_RELEASED, p[p.length - 2], p[p.length - 1]);
    });
    return bi;
  }

  static boolean bleu(BufferedImage bi, int x, int y) {//un point bleu à 2 pixels près
    return compte(bi, BLEU, x - 2, y - 2, 5, 5) > 0;
  }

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
    assertTrue(bleu(depart, 163, 250) && bleu(depart, 337, 250) && bleu(depart, 250, 189) && bleu(depart, 250, 311));
    assertFalse(bleu(depart, 250, 250));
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
    for (int i = 0; i < 30 && (ecran == null || !bleu(ecran, 350, 250)); i++) {
      robot.delay(100);
      ecran = robot.createScreenCapture(new Rectangle(p.x, p.y, 600, 400));
    }
    assertTrue(bleu(ecran, 350, 250) && !bleu(ecran, 337, 250));
  }

  @Test
  public void deplaceO() throws Exception {
    BufferedImage bi = glisse(250, 250, 300, 275, 350, 300);
    assertEquals("350", t.tXO.getText());
    assertEquals("300", t.tYO.getText());
    assertEquals(ROUGE, bi.getRGB(100, 300));
    assertTrue(bleu(bi, 350 + 87, 300));
  }

  @Test
  public void pasDeLigneAuxBords() throws Exception {
    BufferedImage bi = trace("x y-1");
    assertEquals(0, compte(bi, BLEU, 0, 0, 1, 250) + compte(bi, BLEU, 0, 0, 250, 1));//l'hyperbole n'y passe pas
    assertTrue(bleu(bi, 300, 200));
  }
}
