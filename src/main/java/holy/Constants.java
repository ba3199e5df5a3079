package holy;

/**
 * Konstanten, die alle Klassen teilen (Felder: 9*Zeile + Spalte).
 */
interface Constants {

   /**
    * die 60 zu Beginn leeren Felder in der Reihenfolge, in der Züge probiert werden:
    * Ecken zuerst, X-Felder (B2, G2, B7, G7) zuletzt
    */
   byte[] PRESORTED_SQUARES = {
      10, 17, 73, 80,                 // A1 H1 A8 H8
      12, 15, 28, 35, 55, 62, 75, 78, // C1 F1 A3 H3 A6 H6 C8 F8
      13, 14, 37, 44, 46, 53, 76, 77, // D1 E1 A4 H4 A5 H5 D8 E8
      30, 33, 57, 60,                 // C3 F3 C6 F6
      31, 32, 39, 42, 48, 51, 58, 59, // D3 E3 C4 F4 C5 F5 D6 E6
      22, 23, 38, 43, 47, 52, 67, 68, // D2 E2 B4 G4 B5 G5 D7 E7
      21, 24, 29, 34, 56, 61, 66, 69, // C2 F2 B3 G3 B6 G6 C7 F7
      11, 16, 19, 26, 64, 71, 74, 79, // B1 G1 A2 H2 A7 H7 B8 G8
      20, 25, 65, 70 };               // B2 G2 B7 G7

   /**
    * Quadrant (0..3) jedes Feldes, für die Parität; Rand 0
    */
   byte[] QUADRANT_ID = {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 1, 1, 1, 1, 0,
      0, 0, 0, 0, 1, 1, 1, 1, 0,
      0, 0, 0, 0, 1, 1, 1, 1, 0,
      0, 0, 0, 0, 1, 1, 1, 1, 0,
      2, 2, 2, 2, 3, 3, 3, 3, 0,
      2, 2, 2, 2, 3, 3, 3, 3, 0,
      2, 2, 2, 2, 3, 3, 3, 3, 0,
      2, 2, 2, 2, 3, 3, 3, 3, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
