package unnamed;

final class EmptyHolder {
    // NOTE: This is an empty class.
}
