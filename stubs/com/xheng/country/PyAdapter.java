// Stand-in for the xheng country picker (com.xheng.country.PyAdapter): RecyclerView adapter grouping PyEntity rows under letter rows ("☆" first, A-Z, then "#"), with a head row when the subclass overrides onCreateHeadHolder.
package com.xheng.country;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_LETTER = 1;
    public static final int TYPE_ITEM = 2;

    /** A letter row. */
    public static class LetterEntity implements PyEntity {
        public final String letter;

        public LetterEntity(String letter) {
            this.letter = letter;
        }

        @Override
        public String getPinyin() {
            return letter.toLowerCase();
        }
    }

    private final List<PyEntity> rows = new ArrayList<>();
    private final boolean hasHead;

    public PyAdapter(List<? extends PyEntity> entities) {
        boolean head;
        try {
            head = getClass().getMethod("onCreateHeadHolder", ViewGroup.class, int.class).getDeclaringClass() != PyAdapter.class;
        } catch (NoSuchMethodException e) {
            head = false;
        }
        hasHead = head;
        update(entities);
    }

    /** The group letter of an entry: "☆", an upper-case A-Z, or "#". */
    public static String letterOf(PyEntity entity) {
        String py = entity.getPinyin();
        if (py == null || py.isEmpty()) return "#";
        char c = Character.toUpperCase(py.charAt(0));
        if (c == '☆') return "☆";
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static int rank(String letter) {
        return "☆".equals(letter) ? 0 : "#".equals(letter) ? 2 : 1;
    }

    /** Regroups the rows from these entries (the list itself is not changed) and refreshes. */
    public void update(List<? extends PyEntity> entities) {
        List<PyEntity> sorted = new ArrayList<>();
        if (entities != null) for (PyEntity e : entities) if (e != null) sorted.add(e);
        Collections.sort(sorted, new Comparator<PyEntity>() {
            @Override
            public int compare(PyEntity a, PyEntity b) {
                String la = letterOf(a), lb = letterOf(b);
                if (rank(la) != rank(lb)) return rank(la) - rank(lb);
                int c = la.compareTo(lb);
                if (c != 0) return c;
                String pa = a.getPinyin() == null ? "" : a.getPinyin(), pb = b.getPinyin() == null ? "" : b.getPinyin();
                return pa.compareToIgnoreCase(pb);
            }
        });
        rows.clear();
        String last = null;
        for (PyEntity e : sorted) {
            String l = letterOf(e);
            if (!l.equals(last)) rows.add(new LetterEntity(l));
            last = l;
            rows.add(e);
        }
        notifyDataSetChanged();
    }

    /** Adapter position of the letter row, or -1 when no entry has that letter. */
    public int getLetterPosition(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            PyEntity e = rows.get(i);
            if (e instanceof LetterEntity && ((LetterEntity) e).letter.equalsIgnoreCase(letter)) return i + (hasHead ? 1 : 0);
        }
        return -1;
    }

    public boolean isLetter(int position) {
        return getItemViewType(position) == TYPE_LETTER;
    }

    @Override
    public int getItemCount() {
        return rows.size() + (hasHead ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHead && position == 0) return TYPE_HEAD;
        return rows.get(position - (hasHead ? 1 : 0)) instanceof LetterEntity ? TYPE_LETTER : TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) return onCreateHeadHolder(parent, viewType);
        if (viewType == TYPE_LETTER) return onCreateLetterHolder(parent, viewType);
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEAD) {
            onBindHeadHolder(holder, position);
            return;
        }
        PyEntity e = rows.get(position - (hasHead ? 1 : 0));
        if (type == TYPE_LETTER) onBindLetterHolder(holder, (LetterEntity) e, position);
        else onBindHolder(holder, e, position);
    }

    public abstract VH onCreateHolder(ViewGroup parent, int viewType);

    public abstract VH onCreateLetterHolder(ViewGroup parent, int viewType);

    /** Override to have a head row at position 0. */
    public VH onCreateHeadHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public abstract void onBindHolder(VH holder, PyEntity entity, int position);

    public void onBindLetterHolder(VH holder, LetterEntity entity, int position) {
    }

    public void onBindHeadHolder(VH holder, int position) {
    }
}
