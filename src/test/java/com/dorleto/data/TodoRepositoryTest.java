package com.dorleto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorleto.todo.Todo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TodoRepositoryTest {
  private final TodoRepository repository = TodoRepository.getInstance();

  @Test
  public void deleteGoesToTheTrashAndRestoreUndoesIt() {
    Todo todo = new Todo("Plan #work", false);
    Todo sub = new Todo("Step", false);
    sub.setParentUuid(todo.getUuid());
    Todo kept = new Todo("Kept", false);
    repository.add(todo);
    repository.add(sub);
    repository.add(kept);
    repository.setAllDirty(false);

    repository.delete(todo, true);
    assertEquals(Collections.singletonList(kept), repository.getTodos());
    assertEquals(2, repository.getDeletedTodos().size());
    assertEquals(2, repository.getDirtyList().size());

    repository.restore(todo, true);
    assertEquals(3, repository.getTodos().size());
    assertEquals(Collections.singletonList(sub), todo.getSubTodos());
    assertTrue(repository.getDeletedTodos().isEmpty());

    repository.delete(sub, false);
    assertEquals(1, repository.emptyTrash());
    assertNull(repository.get(sub.getUuid()));
    assertEquals(2, repository.count());
  }
}
