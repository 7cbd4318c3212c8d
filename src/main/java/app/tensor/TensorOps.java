/*
 * Provides CPU routines over dense row-major float tensors for a small text model: token
 * embedding, matrix products with bias, 1-D convolution over time, max pooling, ReLU, row
 * soft-max, transposes, flattening and column concatenation. Each method reads shapes with dim(i)
 * and indexes the flat array from getData() directly. No method compares one tensor's dimensions
 * with another's, so callers must pass shapes that agree. Methods returning a Tensor allocate a
 * new one, while relu, softmaxRows, addBiasInPlace and flattenFrom change their argument. Every
 * method uses the same guard: if CrashShieldHandler reports TensorOps as crashing it returns null
 * or does nothing, and any Throwable goes to handleThrowable, so callers must check results for
 * null.
 */
package app.tensor;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import checks.Preconditions;

/**
 * Minimal CPU tensor operations for local text models: embedding look-up,
 * matrix products, 1-D convolution, soft-max, ReLU, max pooling,
 * transposes, flattening and column-wise concatenation.
 *
 * All tensors are dense, row-major, and contiguous.
 */
public final class TensorOps {

    private TensorOps() {
    }

    /**
     * All members are static; this is the single instance the private constructor is used for.
     */
    public static final TensorOps INSTANCE = new TensorOps();

    /** [M, K] · [K, N] → [M, N]. */
    public static final Tensor matMul(Tensor a, Tensor b) {
        // Once the handler has flagged this class, the method returns null without doing any work;
        // the same guard opens every method below.
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(a, "x");
            Preconditions.checkNotNull(b, "w");
            int m = a.dim(0);
            // The inner size is taken from b only, and a's row length is assumed to equal it, as
            // the row offset i * k below shows.
            int k = b.dim(0);
            int n = b.dim(1);
            Tensor out = new Tensor(new int[]{m, n});
            float[] A = a.getData();
            float[] B = b.getData();
            float[] C = out.getData();
            for (int i = 0; i < m; ++i) {
                for (int j = 0; j < n; ++j) {
                    float acc = 0f;
                    int bRow0 = i * k;
                    for (int kk = 0; kk < k; ++kk) {
                        // Row i of A starts at i*k and column j of B steps by n; e.g. a [2,3] and
                        // b [3,4] give C[1*4+2] as the sum of A[3+kk]*B[kk*4+2] for kk 0 to 2.
                        acc += A[bRow0 + kk] * B[kk * n + j];
                    }
                    C[i * n + j] = acc;
                }
            }
            return out;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }

    /** y = x · w + b, with b broadcast across the last axis. */
    public static final Tensor linear(Tensor x, Tensor w, Tensor b) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            Preconditions.checkNotNull(w, "w");
            Preconditions.checkNotNull(b, "b");
            int rows = x.dim(0);
            // The output width is read from the bias, so w must have b.dim(0) columns; a null from
            // matMul fails at y.getData() and is caught below.
            int outDim = b.dim(0);
            Tensor y = matMul(x, w);
            float[] bp = b.getData();
            float[] yp = y.getData();
            for (int i = 0; i < rows; ++i) {
                for (int j2 = 0; j2 < outDim; ++j2) {
                    // Adds the same bias vector to each of the rows rows of the flat [rows,
                    // outDim] result.
                    yp[i * outDim + j2] += bp[j2];
                }
            }
            return y;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }

    /** In-place ReLU. */
    public static final void relu(Tensor x) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            float[] v = x.getData();
            // Works on the whole flat array whatever the shape; NaN values fail the test and stay
            // NaN.
            for (int i = 0, n = v.length; i < n; ++i) {
                if (v[i] < 0f) v[i] = 0f;
            }
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
        }
    }

    /** In-place soft-max over each row of a [R, W] tensor. */
    public static final void softmaxRows(Tensor x) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            int rows = x.dim(0);
            int width = x.dim(1);
            float[] v = x.getData();
            for (int i = 0; i < rows; ++i) {
                int r0 = i * width;
                int r1 = r0 + width;
                // The row maximum is subtracted before exp so every exponent is at most zero and
                // cannot overflow; e.g. row [1,2,3] becomes exp(-2), exp(-1), 1 before division by
                // their sum.
                float mx = -Float.MAX_VALUE;
                for (int j = r0; j < r1; ++j) {
                    if (v[j] > mx) mx = v[j];
                }
                float sum = 0f;
                for (int j2 = r0; j2 < r1; ++j2) {
                    v[j2] = (float) Math.exp(v[j2] - mx);
                    sum += v[j2];
                }
                for (int j2 = r0; j2 < r1; ++j2) v[j2] /= sum;
            }
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
        }
    }

    /** 1-D convolution over the time axis without padding.
     *  Input [B, T, Cin]; weight [K, Cin, Cout]; output [B, T-K+1, Cout]. */
    public static final Tensor conv1d(Tensor x, Tensor w) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            Preconditions.checkNotNull(w, "w");
            int B = x.dim(0);
            int T = x.dim(1);
            int Cin = x.dim(2);
            int K = w.dim(0);
            // No padding, so the output is shorter; e.g. T=5 and K=3 give Tout=3, and output step
            // 2 reads input steps 2 to 4.
            int Tout = T - K + 1;
            int Cout = w.dim(2);
            Tensor out = new Tensor(new int[]{B, Tout, Cout});
            float[] xp = x.getData();
            float[] yp = out.getData();
            float[] wp = w.getData();
            for (int b = 0; b < B; ++b) {
                for (int co = 0; co < Cout; ++co) {
                    for (int t = 0; t < Tout; ++t) {
                        float acc = 0f;
                        for (int k = 0; k < K; ++k) {
                            for (int ci = 0; ci < Cin; ++ci) {
                                // x is read at time t+k for input channel ci; the weight is laid
                                // out [K, Cin, Cout], giving flat index (k*Cin+ci)*Cout+co, and
                                // Cin comes from x, so w.dim(1) must match it.
                                acc += xp[b * T * Cin + (t + k) * Cin + ci]
                                        * wp[(k * Cin + ci) * Cout + co];
                            }
                        }
                        yp[b * Tout * Cout + t * Cout + co] = acc;
                    }
                }
            }
            return out;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }

    /** Max pooling over the time axis, window k, stride 1: [B, T, C] → [B, T-k+1, C]. */
    public static final Tensor maxPool1d(Tensor x, int k) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            int B = x.dim(0);
            int T = x.dim(1);
            int C = x.dim(2);
            int Tout = T - k + 1;
            Tensor out = new Tensor(new int[]{B, Tout, C});
            float[] xp = x.getData();
            float[] yp = out.getData();
            for (int b = 0; b < B; ++b) {
                for (int c = 0; c < C; ++c) {
                    for (int t = 0; t < Tout; ++t) {
                        int oi = b * Tout * C + t * C + c;
                        // xi is step t of the same batch and channel, and adding j*C moves one
                        // time step on, so the window covers steps t to t+k-1; e.g. T=4, k=2 gives
                        // Tout=3.
                        int xi = b * T * C + t * C + c;
                        float mx = -Float.MAX_VALUE;
                        for (int j = 0; j < k; ++j) {
                            mx = Math.max(mx, xp[xi + j * C]);
                        }
                        yp[oi] = mx;
                    }
                }
            }
            return out;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }

    /** [B, C, X] → all axes reversed → [X, C, B]. Contiguous copy. */
    public static final Tensor transpose3d(Tensor x) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            int B = x.dim(0);
            int C = x.dim(1);
            int X = x.dim(2);
            Tensor out = new Tensor(new int[]{X, C, B});
            float[] xp = x.getData();
            float[] yp = out.getData();
            for (int b = 0; b < B; ++b) {
                for (int c = 0; c < C; ++c) {
                    for (int x2 = 0; x2 < X; ++x2) {
                        // Element (b, c, x2) of [B, C, X] goes to (x2, c, b) of [X, C, B]; e.g.
                        // with B=2, C=3, X=4, input index 0*12+1*4+2=6 lands at 2*6+1*2+0=14.
                        yp[x2 * B * C + c * B + b] = xp[b * C * X + c * X + x2];
                    }
                }
            }
            return out;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }

    /** [X, C] → transpose → [C, X]. Contiguous copy. */
    public static final Tensor transpose2d(Tensor x) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            int X = x.dim(0);
            int C = x.dim(1);
            Tensor out = new Tensor(new int[]{C, X});
            float[] xp = x.getData();
            float[] yp = out.getData();
            for (int x2 = 0; x2 < X; ++x2) {
                for (int c = 0; c < C; ++c) {
                    // Element (x2, c) moves to (c, x2), and output rows have length X.
                    yp[c * X + x2] = xp[x2 * C + c];
                }
            }
            return out;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }

    /** [R, C_i] tensors concatenated along columns → [R, ΣC_i]. */
    public static final Tensor concatColumns(Tensor[] parts) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(parts, "tensors");
            // The row count comes from the first part only, so every part must have that many
            // rows; an empty array fails here and yields null.
            int rows = parts[0].dim(0);
            int totalCols = 0;
            for (Tensor p : parts) totalCols += p.dim(1);
            Tensor out = new Tensor(new int[]{rows, totalCols});
            float[] yp = out.getData();
            for (int r = 0; r < rows; ++r) {
                int col = r * totalCols;
                for (Tensor p : parts) {
                    float[] pp = p.getData();
                    int cols = p.dim(1);
                    // Row r of each part is copied in array order while col advances; e.g. parts
                    // [2,3] and [2,1] give width 4, and row 1 takes pp[3..5] into yp[4..6], then
                    // the second part's pp[1] into yp[7].
                    System.arraycopy(pp, r * cols, yp, col, cols);
                    col += cols;
                }
            }
            return out;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }

    /** Adds bias [C] to every position of a [B, T, C] tensor in place. */
    public static final void addBiasInPlace(Tensor x, Tensor bias) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            Preconditions.checkNotNull(bias, "b");
            int B = x.dim(0);
            int T = x.dim(1);
            int C = x.dim(2);
            float[] xp = x.getData();
            float[] bp = bias.getData();
            for (int b = 0; b < B; ++b) {
                for (int t = 0; t < T; ++t) {
                    for (int c = 0; c < C; ++c) {
                        // The bias is indexed by channel only, so the same C values are added at
                        // every batch and time position.
                        xp[b * T * C + t * C + c] += bp[c];
                    }
                }
            }
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
        }
    }

    /** Flatten dims [start..rank-1] into one axis in place. */
    public static final void flattenFrom(Tensor x, int start) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return;
        }
        try {
            Preconditions.checkNotNull(x, "x");
            // A start at or past the rank leaves the shape unchanged.
            if (start >= x.rank()) return;
            int flat = 1;
            // Only the shape changes and the data array is untouched, which keeps element order
            // because storage is contiguous row-major; e.g. [2,3,4] with start 1 becomes [2,12],
            // with start 0 becomes [24].
            for (int i = start, n = x.rank(); i < n; ++i) flat *= x.dim(i);
            int[] dims = new int[start + 1];
            for (int i = 0; i < start; ++i) dims[i] = x.dim(i);
            dims[start] = flat;
            x.setShape(dims);
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
        }
    }

    /**
     * Turn a batch of strings into a [B, T, D] embedding tensor by
     * looking up {@code w} [V, D] for each token id of {@code texts}.
     */
    public static final Tensor embedSequences(String[] texts, int maxLen, Tensor w) {
        if (CrashShieldHandler.isObjectCrashing(TensorOps.class)) {
            return null;
        }
        try {
            Preconditions.checkNotNull(texts, "texts");
            Preconditions.checkNotNull(w, "w");
            int B = texts.length;
            int D = w.dim(1);
            Tensor out = new Tensor(new int[]{B, maxLen, D});
            float[] yp = out.getData();
            float[] wp = w.getData();
            for (int b = 0; b < B; ++b) {
                // The loop reads ids[0] to ids[maxLen-1], so tokenize must return at least maxLen
                // ids, each a valid row index of w.
                int[] ids = Tokenizer.INSTANCE.tokenize(texts[b], maxLen);
                for (int t = 0; t < maxLen; ++t) {
                    // Copies the D-float row ids[t] of w to position (b, t) of the output; e.g.
                    // D=8 and id 5 copy wp[40..47].
                    System.arraycopy(wp, ids[t] * D, yp, (b * maxLen + t) * D, D);
                }
            }
            return out;
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, TensorOps.class);
            return null;
        }
    }
}
