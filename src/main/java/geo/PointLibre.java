package geo;

import java.awt.Graphics;

// point que l'utilisateur peut déplacer à la souris
public class PointLibre {
  /**
   * Model coordinates, not pixels; the Repere converts them when drawing or hit-testing.
   */
  public double x, y;
  public boolean deplace;

  public PointLibre(double x, double y) {
    MAJ(x, y);
  }

  public void MAJ(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Hit zone is a 9x9 pixel square centred on the drawn point, slightly larger than the disk.
   */
  public boolean zone(int X, int Y, Repere R) {//le pixel (X, Y) est-il sur le point ?
    return (Math.abs(X - R.X(x)) <= 4 && Math.abs(Y - R.Y(y)) <= 4);
  }

  public void bouge(int X, int Y, Repere R) {//seulement pendant le déplacement
    if (deplace)
      MAJ(R.x(X), R.y(Y));
  }

  public void trace(String nom, Repere R, Graphics g) {//petit disque et son nom
    int X = R.X(x), Y = R.Y(y);
    // 7x7 disk from X-3 to X+3, so it is centred on the pixel.
    g.fillOval(X - 3, Y - 3, 7, 7);
    g.drawString(nom, X + 5, Y - 5);
  }
}
