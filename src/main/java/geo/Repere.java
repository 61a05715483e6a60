package geo;

import java.awt.Graphics;

// repère du dessin : origine (X0, Y0) et taille (XMAX, YMAX) en pixels, unités en pixels
public class Repere {
  public int X0, Y0, XMAX, YMAX;
  public double unitex, unitey;

  public Repere(int X0, int Y0, int XMAX, int YMAX, double unitex, double unitey) {
    MAJ(X0, Y0, XMAX, YMAX, unitex, unitey);
  }

  /**
   * Both units are pixels per model unit; x() and y() divide by them, so they must not be zero.
   */
  public void MAJ(int X0, int Y0, int XMAX, int YMAX, double unitex, double unitey) {
    this.X0 = X0;
    this.Y0 = Y0;
    this.XMAX = XMAX;
    this.YMAX = YMAX;
    this.unitex = unitex;
    this.unitey = unitey;
  }

  public double x(int X) {//pixel -> abscisse
    return ((X - X0) / unitex);
  }

  /**
   * Pixel rows grow downward, hence Y0 - Y: with Y0 = 250 and a unit of 50, row 200 gives y = 1.
   */
  public double y(int Y) {//pixel -> ordonnée (l'axe des y monte)
    return ((Y0 - Y) / unitey);
  }

  /**
   * With X0 = 250 and a unit of 50, x = 1.732 gives 336.6, which rounds to 337.
   */
  public int X(double x) {//abscisse -> pixel le plus proche
    return ((int) Math.round(X0 + x * unitex));
  }

  public int Y(double y) {
    return ((int) Math.round(Y0 - y * unitey));
  }

  public void trace(Graphics g) {//les deux axes sur tout le dessin
    g.drawLine(0, Y0, XMAX, Y0);
    g.drawLine(X0, 0, X0, YMAX);
  }
}
