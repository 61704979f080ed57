/*
 * Native part of ru.galtavan.mobapp.server.pow.PowManager (library "proofOfWork").
 *
 * The server hands out a task: an alphabet ("allowed"), a prefix ("base") and a target hash
 * ("hash", 64 hex digits). The key is the first string over the alphabet, by length 1..MAX_KEY_LEN
 * and within one length in odometer order (leftmost symbol changes slowest), such that
 *     SHA-256(UTF-8 bytes of base + key) == hash.
 * Both searches return the same key (the parallel one keeps the smallest index found), or null
 * when there is none up to MAX_KEY_LEN symbols or the task is malformed.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_KEY_LEN 6
#define MAX_SYMBOL_BYTES 4
#define MAX_THREADS 64
/* indices handed to a thread at a time */
#define BLOCK 4096

/* ------------------------------------------------------------------------------------------ */
/* SHA-256 (FIPS 180-4)                                                                         */
/* ------------------------------------------------------------------------------------------ */

static const uint32_t K256[64] = {
	0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
	0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
	0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
	0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
	0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
	0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
	0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
	0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROTR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(uint32_t state[8], const unsigned char block[64]) {
	uint32_t w[64];
	uint32_t a, b, c, d, e, f, g, h;
	int i;
	for (i = 0; i < 16; i++) {
		w[i] = ((uint32_t) block[4 * i] << 24) | ((uint32_t) block[4 * i + 1] << 16)
				| ((uint32_t) block[4 * i + 2] << 8) | (uint32_t) block[4 * i + 3];
	}
	for (i = 16; i < 64; i++) {
		uint32_t s0 = ROTR(w[i - 15], 7) ^ ROTR(w[i - 15], 18) ^ (w[i - 15] >> 3);
		uint32_t s1 = ROTR(w[i - 2], 17) ^ ROTR(w[i - 2], 19) ^ (w[i - 2] >> 10);
		w[i] = w[i - 16] + s0 + w[i - 7] + s1;
	}
	a = state[0]; b = state[1]; c = state[2]; d = state[3];
	e = state[4]; f = state[5]; g = state[6]; h = state[7];
	for (i = 0; i < 64; i++) {
		uint32_t t1 = h + (ROTR(e, 6) ^ ROTR(e, 11) ^ ROTR(e, 25)) + ((e & f) ^ (~e & g)) + K256[i] + w[i];
		uint32_t t2 = (ROTR(a, 2) ^ ROTR(a, 13) ^ ROTR(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
		h = g; g = f; f = e; e = d + t1;
		d = c; c = b; b = a; a = t1 + t2;
	}
	state[0] += a; state[1] += b; state[2] += c; state[3] += d;
	state[4] += e; state[5] += f; state[6] += g; state[7] += h;
}

static const uint32_t SHA256_INIT[8] = {
	0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
};

/*
 * Hash of prefix + tail where the prefix's whole 64-byte blocks are already folded into
 * mid_state (mid_len bytes); rest holds the remaining prefix bytes (rest_len < 64).
 */
static void sha256_finish(const uint32_t mid_state[8], uint64_t mid_len, const unsigned char *rest, size_t rest_len,
		const unsigned char *tail, size_t tail_len, unsigned char out[32]) {
	uint32_t state[8];
	unsigned char buf[128];
	size_t len = rest_len + tail_len;
	uint64_t bits = (mid_len + len) * 8;
	size_t total, i;
	memcpy(state, mid_state, sizeof(state));
	/* rest_len < 64 and tail_len <= MAX_KEY_LEN * MAX_SYMBOL_BYTES, so two blocks always suffice */
	memcpy(buf, rest, rest_len);
	memcpy(buf + rest_len, tail, tail_len);
	buf[len] = 0x80;
	total = (len + 1 + 8 <= 64) ? 64 : 128;
	memset(buf + len + 1, 0, total - len - 1);
	for (i = 0; i < 8; i++) {
		buf[total - 1 - i] = (unsigned char) (bits >> (8 * i));
	}
	sha256_block(state, buf);
	if (total == 128) {
		sha256_block(state, buf + 64);
	}
	for (i = 0; i < 8; i++) {
		out[4 * i] = (unsigned char) (state[i] >> 24);
		out[4 * i + 1] = (unsigned char) (state[i] >> 16);
		out[4 * i + 2] = (unsigned char) (state[i] >> 8);
		out[4 * i + 3] = (unsigned char) state[i];
	}
}

/* ------------------------------------------------------------------------------------------ */
/* The search                                                                                   */
/* ------------------------------------------------------------------------------------------ */

typedef struct {
	/* alphabet split into UTF-8 symbols */
	int symbol_count;
	unsigned char (*symbols)[MAX_SYMBOL_BYTES];
	unsigned char *symbol_len;
	/* base: whole blocks folded into mid_state, the rest kept */
	uint32_t mid_state[8];
	uint64_t mid_len;
	unsigned char rest[64];
	size_t rest_len;
	unsigned char target[32];
} Task;

static int hex_value(char c) {
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

/* 0 on success; the task owns malloc'ed symbol arrays afterwards (task_free). */
static int task_init(Task *task, const char *allowed, const char *base, const char *hash) {
	size_t i, n, base_len;
	int count = 0;
	memset(task, 0, sizeof(*task));
	if (strlen(hash) != 64) return -1;
	for (i = 0; i < 32; i++) {
		int hi = hex_value(hash[2 * i]), lo = hex_value(hash[2 * i + 1]);
		if (hi < 0 || lo < 0) return -1;
		task->target[i] = (unsigned char) (hi * 16 + lo);
	}
	n = strlen(allowed);
	if (n == 0) return -1;
	task->symbols = malloc(n * sizeof(*task->symbols));
	task->symbol_len = malloc(n);
	if (task->symbols == NULL || task->symbol_len == NULL) return -1;
	for (i = 0; i < n;) {
		unsigned char c = (unsigned char) allowed[i];
		size_t len = c < 0x80 ? 1 : (c >> 5) == 6 ? 2 : (c >> 4) == 14 ? 3 : (c >> 3) == 30 ? 4 : 1;
		if (i + len > n) len = n - i;
		memcpy(task->symbols[count], allowed + i, len);
		task->symbol_len[count] = (unsigned char) len;
		count++;
		i += len;
	}
	task->symbol_count = count;
	memcpy(task->mid_state, SHA256_INIT, sizeof(SHA256_INIT));
	base_len = strlen(base);
	for (i = 0; i + 64 <= base_len; i += 64) {
		sha256_block(task->mid_state, (const unsigned char *) base + i);
	}
	task->mid_len = i;
	task->rest_len = base_len - i;
	memcpy(task->rest, base + i, task->rest_len);
	return 0;
}

static void task_free(Task *task) {
	free(task->symbols);
	free(task->symbol_len);
}

/* Number of keys of the given length, or 0 when it does not fit in 63 bits. */
static uint64_t key_count(int symbol_count, int length) {
	uint64_t total = 1;
	int i;
	for (i = 0; i < length; i++) {
		if (total > (UINT64_MAX >> 1) / (uint64_t) symbol_count) return 0;
		total *= (uint64_t) symbol_count;
	}
	return total;
}

/* Writes the key with this index into key (UTF-8); returns its byte length. */
static size_t key_at(const Task *task, int length, uint64_t index, unsigned char *key) {
	int digits[MAX_KEY_LEN];
	int i;
	size_t pos = 0;
	for (i = length - 1; i >= 0; i--) {
		digits[i] = (int) (index % (uint64_t) task->symbol_count);
		index /= (uint64_t) task->symbol_count;
	}
	for (i = 0; i < length; i++) {
		memcpy(key + pos, task->symbols[digits[i]], task->symbol_len[digits[i]]);
		pos += task->symbol_len[digits[i]];
	}
	return pos;
}

static int matches(const Task *task, const unsigned char *key, size_t key_len) {
	unsigned char digest[32];
	sha256_finish(task->mid_state, task->mid_len, task->rest, task->rest_len, key, key_len, digest);
	return memcmp(digest, task->target, 32) == 0;
}

/* Checks the keys [from, to) of one length; returns the first matching index or UINT64_MAX. */
static uint64_t search_range(const Task *task, int length, uint64_t from, uint64_t to, volatile uint64_t *stop_above) {
	unsigned char key[MAX_KEY_LEN * MAX_SYMBOL_BYTES];
	uint64_t index;
	for (index = from; index < to; index++) {
		if (stop_above != NULL && index > *stop_above) break;
		if (matches(task, key, key_at(task, length, index, key))) return index;
	}
	return UINT64_MAX;
}

typedef struct {
	const Task *task;
	int length;
	uint64_t total;
	int thread_index;
	int thread_count;
	pthread_mutex_t *lock;
	volatile uint64_t *best;
} Worker;

/* Takes blocks thread_index, thread_index + thread_count, ... in increasing order. */
static void *worker_run(void *arg) {
	Worker *w = (Worker *) arg;
	uint64_t start;
	for (start = (uint64_t) w->thread_index * BLOCK; start < w->total; start += (uint64_t) w->thread_count * BLOCK) {
		uint64_t end = start + BLOCK < w->total ? start + BLOCK : w->total;
		uint64_t found;
		if (start > *w->best) break;
		found = search_range(w->task, w->length, start, end, w->best);
		if (found != UINT64_MAX) {
			pthread_mutex_lock(w->lock);
			if (found < *w->best) *w->best = found;
			pthread_mutex_unlock(w->lock);
			break;
		}
	}
	return NULL;
}

/* Writes the key into key/key_len; returns 1 when found. */
static int find_key(const Task *task, int thread_count, unsigned char *key, size_t *key_len) {
	int length;
	if (thread_count < 1) thread_count = 1;
	if (thread_count > MAX_THREADS) thread_count = MAX_THREADS;
	for (length = 1; length <= MAX_KEY_LEN; length++) {
		uint64_t total = key_count(task->symbol_count, length);
		volatile uint64_t best = UINT64_MAX;
		if (total == 0) return 0;
		if (thread_count == 1 || total <= BLOCK) {
			best = search_range(task, length, 0, total, NULL);
		} else {
			pthread_t threads[MAX_THREADS];
			Worker workers[MAX_THREADS];
			pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
			int started = 0, i;
			for (i = 0; i < thread_count; i++) {
				workers[i].task = task;
				workers[i].length = length;
				workers[i].total = total;
				workers[i].thread_index = i;
				workers[i].thread_count = thread_count;
				workers[i].lock = &lock;
				workers[i].best = &best;
			}
			for (i = 0; i < thread_count; i++) {
				if (pthread_create(&threads[i], NULL, worker_run, &workers[i]) != 0) break;
				started++;
			}
			if (started < thread_count) {
				/* blocks of the threads that did not start are searched here */
				for (i = started; i < thread_count; i++) worker_run(&workers[i]);
			}
			for (i = 0; i < started; i++) pthread_join(threads[i], NULL);
			pthread_mutex_destroy(&lock);
		}
		if (best != UINT64_MAX) {
			*key_len = key_at(task, length, best, key);
			return 1;
		}
	}
	return 0;
}

static jstring find_hash(JNIEnv *env, jstring allowed, jstring base, jstring target_hash, int thread_count) {
	const char *allowed_chars, *base_chars, *hash_chars;
	unsigned char key[MAX_KEY_LEN * MAX_SYMBOL_BYTES + 1];
	size_t key_len = 0;
	jstring result = NULL;
	Task task;
	int ok;
	if (allowed == NULL || base == NULL || target_hash == NULL) return NULL;
	allowed_chars = (*env)->GetStringUTFChars(env, allowed, NULL);
	base_chars = (*env)->GetStringUTFChars(env, base, NULL);
	hash_chars = (*env)->GetStringUTFChars(env, target_hash, NULL);
	if (allowed_chars != NULL && base_chars != NULL && hash_chars != NULL) {
		ok = task_init(&task, allowed_chars, base_chars, hash_chars) == 0 && find_key(&task, thread_count, key, &key_len);
		task_free(&task);
		if (ok) {
			key[key_len] = 0;
			result = (*env)->NewStringUTF(env, (const char *) key);
		}
	}
	if (allowed_chars != NULL) (*env)->ReleaseStringUTFChars(env, allowed, allowed_chars);
	if (base_chars != NULL) (*env)->ReleaseStringUTFChars(env, base, base_chars);
	if (hash_chars != NULL) (*env)->ReleaseStringUTFChars(env, target_hash, hash_chars);
	return result;
}

JNIEXPORT jstring JNICALL Java_ru_galtavan_mobapp_server_pow_PowManager_findHashNormal(JNIEnv *env, jobject self,
		jstring allowed, jstring base, jstring target_hash) {
	(void) self;
	return find_hash(env, allowed, base, target_hash, 1);
}

JNIEXPORT jstring JNICALL Java_ru_galtavan_mobapp_server_pow_PowManager_findHashParallel(JNIEnv *env, jobject self,
		jstring allowed, jstring base, jstring target_hash, jint num_threads) {
	(void) self;
	return find_hash(env, allowed, base, target_hash, (int) num_threads);
}
