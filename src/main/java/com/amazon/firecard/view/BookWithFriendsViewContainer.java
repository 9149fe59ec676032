package com.amazon.firecard.view;

import java.util.Objects;

/**
 * Container class for Book With Friends template image views.
 */
class BookWithFriendsViewContainer {

    final CoverHolderFrame bookImage;
    final CoverHolderFrame[] friendImages;

    /**
     * Both the book frame and the friends array must be non-null, or construction throws.
     */
    BookWithFriendsViewContainer(CoverHolderFrame book, CoverHolderFrame... friends) {
        bookImage = Objects.requireNonNull(book);
        friendImages = Objects.requireNonNull(friends);
    }
}
