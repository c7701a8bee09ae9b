// Stand-in for TourGuide's Pointer, written from the app's calls: the app passes no pointer
// (setPointer(null)), so no dot is drawn and the class has no members.
package tourguide.tourguide;

public class Pointer {
}
