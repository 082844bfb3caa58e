package unnamed;

// Marker shared by ResourceLoader and GameScreen; nothing reads a member of it.
public interface Layout {
}
